/*
 * Holds the edit-category overlay's fixed content as fields of one object, so each lambda is built
 * once and shared: three small icons (QrCode2, Label, Notes) sized with Dimens.smallIconSize, and
 * a "Cancelar" label for row-based content.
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

internal object `ComposableSingletons$EditarCategoriaOverlayKt` {
  internal val `lambda$1491327182`: @Composable() () -> Unit = {
    AppIcon(
      AppIcons.QrCode2,
      null,
      Modifier.size(Dimens.smallIconSize)
    )
  }

  internal val `lambda$_5407866`: @Composable() () -> Unit = {
    AppIcon(
      AppIcons.Label,
      null,
      Modifier.size(Dimens.smallIconSize)
    )
  }

  internal val `lambda$_79907601`: @Composable() () -> Unit = {
    AppIcon(
      AppIcons.Notes,
      null,
      Modifier.size(Dimens.smallIconSize)
    )
  }

  /**
   * Uses the same text as the create overlay's cancel label but is a separate instance.
   */
  internal val `lambda$1975112243`: @Composable() RowScope.() -> Unit = {
    AppText("Cancelar")
  }
}
