package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getDangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.ventas.model.EstadoCertificacionVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun TipoCell(tipo: TipoVenta?, neutral: Color) {
    val cs = AppTheme.colorScheme
    // A null tipo, and any type not listed, shows as plain "Directa" text rather than a tag.
    when (tipo) {
        TipoVenta.CON_PREPARACION ->
            SubtleTag("Con prep.", cs.tertiaryContainer, cs.onTertiaryContainer)

        TipoVenta.CON_PREP_Y_ENTREGA ->
            SubtleTag("Con entrega", cs.primaryContainer, cs.onPrimaryContainer)
        else ->
            AppText(text = "Directa", color = neutral, maxLines = 1, style = AppTheme.typography.labelSmall)
    }
}

@Composable
fun VentaEstadoPill(estado: EstadoVenta?) {
    val cs = AppTheme.colorScheme
    // A null estado, and any state other than CONFIRMADA or ANULADA, shows as "Borrador".
    val (bg, fg, label) = when (estado) {
        // The background is the text color at 12% opacity, so the label stays readable on a tinted
        // fill.
        EstadoVenta.CONFIRMADA -> Triple(getSuccessGreen(cs).copy(alpha = 0.12f), getSuccessGreen(cs), "Confirmada")
        EstadoVenta.ANULADA    -> Triple(getDangerRed(cs).copy(alpha = 0.12f), getDangerRed(cs), "Anulada")
        else                   -> Triple(cs.surfaceVariant, cs.onSurfaceVariant, "Borrador")
    }
    SubtleTag(label, bg, fg)
}

@Composable
fun VentaModalidadPill(modalidadPago: String) {
    val cs = AppTheme.colorScheme
    // Matching is exact and case-sensitive, so any other value, including lowercase spellings,
    // shows as CONTADO.
    val (bg, fg, label) = when (modalidadPago) {
        "ABONADO" -> Triple(cs.primaryContainer, cs.onPrimaryContainer, "ABONADO")
        "CREDITO" -> Triple(cs.errorContainer, cs.onErrorContainer, "CRÉDITO")
        else      -> Triple(cs.surfaceVariant, cs.onSurfaceVariant, "CONTADO")
    }
    SubtleTag(label, bg, fg)
}

@Composable
fun VentaLotePill() {
    val cs = AppTheme.colorScheme
    SubtleTag(EstadoCertificacionVenta.CONSOLIDADA.etiqueta, cs.secondaryContainer, cs.onSecondaryContainer)
}
