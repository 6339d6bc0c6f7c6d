/*
 * Supplies eight fixed pieces of button content for shift and cash-register actions, each laid out
 * as an icon, a spacer and a text label. Every field is a composable lambda with a RowScope
 * receiver, so it can only run inside a row-based slot, such as a button's content. Being vals on
 * an object, each lambda is created once and shared by every caller.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

public object `ComposableSingletons$AperturaCajaScreenKt` {
  /**
   * The first two lambdas leave a 6 dp gap between icon and label, while the others leave 8 dp.
   */
  internal val `lambda$2140008778`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.LockOpen, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(6.dp))
    AppText("Abrir turno")
  }

  internal val `lambda$2131361897`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.PointOfSale, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(6.dp))
    AppText("Entrar a caja")
  }

  /**
   * Same icon and label as the lambda above, differing only in the 8 dp gap.
   */
  internal val `lambda$373483686`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.PointOfSale, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(8.dp))
    AppText("Entrar a caja")
  }

  internal val `lambda$1770868394`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.PauseCircle, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(8.dp))
    AppText("Pausar turno")
  }

  internal val `lambda$-1305819285`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.PlayCircle, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(8.dp))
    AppText("Reanudar turno")
  }

  internal val `lambda$-237137505`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.Lock, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(8.dp))
    AppText("Cerrar turno")
  }

  internal val `lambda$-981492677`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.PauseCircle, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(8.dp))
    AppText("Pausar remotamente")
  }

  internal val `lambda$-209924696`: @Composable RowScope.() -> Unit = {
    AppIcon(AppIcons.AdminPanelSettings, null, Modifier.size(Dimens.SmallIconSize))
    Spacer(Modifier.width(8.dp))
    AppText("Cierre administrativo")
  }
}
