package com.gartadex.TiendaAppSaaS.desktop.feature.perfil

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

/**
 * RowScope receiver means this can only be placed inside a Row, such as a button's content slot,
 * so icon and label sit side by side.
 */
@Composable
private fun RowScope.BuscarActualizacionContent() {
    // Null content description, since the label beside it already names the action.
    AppIcon(
        AppIcons.refresh,
        null,
        Modifier.size(16.dp)
    )
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Buscar actualización")
}
