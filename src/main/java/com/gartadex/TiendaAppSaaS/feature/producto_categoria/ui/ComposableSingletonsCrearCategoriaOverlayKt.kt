/*
 * Holds the create-category overlay's fixed content as fields of one object, so each lambda is
 * built once and shared: three small icons (Category, Notes, QrCode2) sized with
 * Dimens.smallIconSize, and a "Cancelar" label.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$CrearCategoriaOverlayKt` {
  internal val `lambda$103046314`: @Composable() () -> Unit = {
    AppIcon(
      AppIcons.Category,
      null,
      Modifier.size(Dimens.smallIconSize)
    )
  }

  internal val `lambda$1861789651`: @Composable() () -> Unit = {
    AppIcon(
      AppIcons.Notes,
      null,
      Modifier.size(Dimens.smallIconSize)
    )
  }

  internal val `lambda$_1774794766`: @Composable() () -> Unit = {
    AppIcon(
      AppIcons.QrCode2,
      null,
      Modifier.size(Dimens.smallIconSize)
    )
  }

  /**
   * The RowScope receiver restricts this label to row-based content.
   */
  internal val `lambda$340251537`: @Composable() RowScope.() -> Unit = {
    AppText("Cancelar")
  }
}
