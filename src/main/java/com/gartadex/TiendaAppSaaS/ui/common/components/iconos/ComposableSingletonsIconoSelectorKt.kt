/*
 * Supplies fixed composable contents for the icon selector: a search icon, a grid spacer, a
 * "Quitar ícono" row, the "Cancelar" and "Elegir" labels, and a sample field shown on a surface.
 * Each private lambda is created once when the object initializes, and its getter returns that
 * same instance on every call.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Contenidos composables reutilizados por el selector de íconos.
 */
internal object `ComposableSingletons$IconoSelectorKt` {
  private val `lambda$296843821`: @Composable () -> Unit = {
      AppIcon(AppIcons.search, null)
  }

  /**
   * The LazyGridItemScope receiver lets this act as a grid item that only adds Dimens.spaceMedium
   * of vertical space.
   */
  private val `lambda$1406983588`: @Composable LazyGridItemScope.() -> Unit = {
      Spacer(Modifier.height(Dimens.spaceMedium))
  }

  /**
   * The RowScope receiver lays these out horizontally: an 18dp clear icon, a 6dp gap, then the
   * text.
   */
  private val `lambda$_818533660`: @Composable RowScope.() -> Unit = {
      AppIcon(IconosMaterial.clear, null, Modifier.size(18.dp))
      Spacer(Modifier.width(6.dp))
      AppText("Quitar ícono")
  }

  private val `lambda$_25238607`: @Composable RowScope.() -> Unit = {
      AppText("Cancelar")
  }

  private val `lambda$1897868196`: @Composable RowScope.() -> Unit = {
      AppText("Elegir")
  }

  private val `lambda$753774835`: @Composable () -> Unit = {
      Column(modifier = Modifier.padding(Dimens.spaceLarge)) {
          val icono = "medicamentos"
          // The change callback is empty, so selecting an icon stores nothing and the field keeps
          // showing "medicamentos".
          IconoSelectorField(icono, {  }, Modifier.width(320.dp))
      }
  }

  /**
   * Declaration order matters: property initializers run top to bottom, so lambda$753774835 must
   * be declared above this one to be non-null here.
   */
  private val `lambda$1823233266`: @Composable () -> Unit = {
      AppSurface(color = AppTheme.colorScheme.background, content = `lambda$753774835`)
  }

  internal fun `getLambda$296843821`(): @Composable () -> Unit =
      `lambda$296843821`

  internal fun `getLambda$1406983588`():
      @Composable LazyGridItemScope.() -> Unit = `lambda$1406983588`

  internal fun `getLambda$_818533660`(): @Composable RowScope.() -> Unit =
      `lambda$_818533660`

  internal fun `getLambda$_25238607`(): @Composable RowScope.() -> Unit
      = `lambda$_25238607`

  internal fun `getLambda$1897868196`(): @Composable RowScope.() -> Unit =
      `lambda$1897868196`

  internal fun `getLambda$753774835`(): @Composable () -> Unit =
      `lambda$753774835`

  internal fun `getLambda$1823233266`(): @Composable () -> Unit =
      `lambda$1823233266`
}
