package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun ConteoApertura(s: SupervisionTurnoResponse, onVer: () -> Unit) {
    // onVer is only forwarded to the card content; this wrapper adds no action of its own.
    Tarjeta("Conteo de apertura", AppIcons.Payments, elevada = true) { contenidoConteoApertura(s, onVer) }
}

@Composable
private fun DetallesSesion(s: SupervisionTurnoResponse) {
    Tarjeta("Detalles de la sesión", AppIcons.Info, elevada = true) { contenidoDetallesSesion(s) }
}

@Composable
private fun Aviso(texto: String) {
    // Clip comes before background so the warning fill takes the rounded medium shape; padding
    // comes after, so the 10dp gap lies inside the coloured area rather than around it.
    AppText(
        texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(AppTheme.colorScheme.warningContainer)
            .padding(10.dp),
        color = AppTheme.colorScheme.onSurface,
        style = AppTheme.typography.bodySmall
    )
}
