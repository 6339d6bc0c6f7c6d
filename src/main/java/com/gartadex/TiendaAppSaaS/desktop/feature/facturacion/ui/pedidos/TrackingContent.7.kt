package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingSeguimientoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun TextoEstado(
    estadoVenta: EstadoVenta?,
    conLogistica: Boolean,
    estadoLogistico: EstadoLogistico?,
    neutro: Color,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Draft and annulled sale states take precedence over any logistics state. If no branch
    // matches, nothing is rendered.
    when {
        estadoVenta == EstadoVenta.BORRADOR -> AppText("Pendiente de aprobación", color = cs.secondary, fontWeight = FontWeight.SemiBold, style = ty.labelSmall, maxLines = 1)
        estadoVenta == EstadoVenta.ANULADA -> AppText("Anulada", color = cs.error, fontWeight = FontWeight.SemiBold, style = ty.labelSmall, maxLines = 1)
        conLogistica && estadoLogistico != null -> AppText(etiquetaChipEstado(estadoLogistico), color = neutro, style = ty.labelSmall, maxLines = 1)
    }
}

@Composable
private fun ChipModalidad(modalidad: String) {
    val cs = AppTheme.colorScheme
    // Any unrecognised modalidad, including an empty one, is shown as CONTADO.
    val (fondo, texto, etiqueta) = when (modalidad) {
        "CREDITO" -> Triple(cs.surface, cs.secondary, "CRÉDITO")
        "ABONADO" -> Triple(cs.secondaryContainer, cs.onSecondaryContainer, "ABONADO")
        else -> Triple(cs.surfaceVariant, cs.primary, "CONTADO")
    }
    AppText(
        etiqueta,
        modifier = Modifier
            .clip(AppTheme.badgeShape)
            .background(fondo)
            .then(if (modalidad == "CREDITO") Modifier.border(1.dp, cs.secondary, AppTheme.badgeShape) else Modifier)
            .padding(horizontal = 9.dp, vertical = 2.dp),
        color = texto,
        fontWeight = FontWeight.Medium,
        style = AppTheme.typography.labelSmall,
        maxLines = 1,
    )
}

/**
 * Steps not found in pasos get index -1. If the current state is missing, every listed step shows
 * as pending. A step missing from pasos shows as completed once the current state is found.
 */
private fun estadoDelPaso(paso: EstadoLogistico, actual: EstadoLogistico, pasos: List<EstadoLogistico>): PasoEstado {
    // A failed delivery is shown on the delivery step.
    val efectivo = if (actual == EstadoLogistico.NO_ENTREGADO) EstadoLogistico.EN_ENTREGA else actual
    val idxPaso = pasos.indexOf(paso)
    val idxActual = pasos.indexOf(efectivo)
    return when {
        idxPaso < idxActual -> PasoEstado.COMPLETADO
        idxPaso == idxActual -> PasoEstado.ACTIVO
        else -> PasoEstado.PENDIENTE
    }
}

/**
 * When a state was entered more than once, the latest entry's time is shown. "—" stands in when
 * the state never appears in seguimiento.
 */
private fun horaDelPaso(seguimiento: List<VentaTrackingSeguimientoResponse>, estado: EstadoLogistico): String {
    val hora = seguimiento
        .filter { it.estadoNuevo == estado.name }
        .maxByOrNull { it.fecha }
        ?.fecha
        ?.let(::horaTracking)
    return hora ?: "—"
}
