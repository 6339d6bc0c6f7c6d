package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun PantallaClienteContent(
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones,
    ty: Typography,
    cs: ColorScheme
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Passing this hands the BoxWithConstraints scope to the body, so it can read the
        // available maxWidth and maxHeight, which are only readable inside this lambda.
        PantallaClienteContentBody(
            state = state,
            acciones = acciones,
            ty = ty,
            cs = cs,
            scope = this,
        )
    }
}

@Composable
private fun AvisoInformativo(cs: ColorScheme, texto: String) {
    Row(
        modifier = Modifier.padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // A null contentDescription leaves the icon out of accessibility; the text beside it
        // carries the message.
        AppIcon(
            icon = AppIcons.info,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = cs.onSurface,
        )
        // weight(1f) gives the text only the width left after the icon, so long text wraps instead
        // of pushing the icon out of the row.
        AppText(
            texto,
            style = AppTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
            color = cs.onSurface
        )
    }
}

@Composable
private fun TarjetaWifi(
    mostrandoQr: Boolean,
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones
) {
    // Forwards only the link flag and the two callbacks from the whole state and actions.
    BotonVinculo(
        mostrandoQr = mostrandoQr,
        tieneVinculo = state.tieneVinculo,
        onVincular = acciones.onVincular,
        onCancelarVinculacion = acciones.onCancelarVinculacion
    )
}
