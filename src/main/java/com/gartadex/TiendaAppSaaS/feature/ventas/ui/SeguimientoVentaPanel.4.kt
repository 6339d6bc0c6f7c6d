package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

// Chips that show the logistic status and the payment status of a sale, with their colours.
@Composable
private fun ChipsDeEstado(
    detalle:       VentaDetalleResponse,
    estado:        EstadoLogistico?
) {
    // Payment status is matched after uppercasing, so any letter case picks the same colours. A
    // null estadoPago skips uppercase() and takes the neutral branch.
    val cs = AppTheme.colorScheme

    // Color del chip de estado logístico
    val (logBg, logFg) = when (estado) {
        // A null estado, or any value not listed here, falls through to the neutral surfaceVariant
        // colours.
        EstadoLogistico.PREPARANDO  -> cs.primaryContainer    to cs.onPrimaryContainer
        EstadoLogistico.ENTREGADO   -> cs.warningContainer    to cs.onSurface
        EstadoLogistico.DESPACHADO  -> cs.successContainer    to cs.onSurface
        EstadoLogistico.ANULADO     -> cs.errorContainer      to cs.onErrorContainer
        else                        -> cs.surfaceVariant      to cs.onSurfaceVariant
    }

    // Color del chip de estado de pago
    val (pagoBg, pagoFg) = when (detalle.estadoPago?.uppercase()) {
        "PAGADO"    -> cs.successContainer to cs.onSurface
        "PENDIENTE" -> cs.errorContainer   to cs.onErrorContainer
        "PARCIAL"   -> cs.warningContainer to cs.onSurface
        else        -> cs.surfaceVariant   to cs.onSurfaceVariant
    }

    val modalidadLabel = modalidadLabel(detalle.modalidadPago)

    // The two chips sit side by side, 6 dp apart.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        EstadoChip(
            label     = estadoLogisticoLabel(estado),
            icono     = estadoLogisticoIcono(estado),
            bg        = logBg,
            fg        = logFg
        )
        // The modality is appended as " - modalidad" only when its label is not blank; otherwise
        // the chip shows the payment label alone.
        EstadoChip(
            label     = "${estadoPagoLabel(detalle.estadoPago)}${if (modalidadLabel.isNotBlank()) " - $modalidadLabel" else ""}",
            icono     = if (detalle.estadoPago == "PAGADO") AppIcons.checkCircle else AppIcons.accessTime,
            bg        = pagoBg,
            fg        = pagoFg
        )
    }
}
