package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

/**
 * Null or any other sale type gives an empty sequence, and so an empty timeline.
 */
private fun secuenciaEstados(tipoVenta: TipoVenta?): List<EstadoLogistico> = when (tipoVenta) {
    TipoVenta.ENTREGA -> listOf(
        EstadoLogistico.PENDIENTE,
        EstadoLogistico.EN_PREPARACION,
        EstadoLogistico.LISTO,
        EstadoLogistico.EN_ENTREGA,
        EstadoLogistico.ENTREGADO
    )
    TipoVenta.RECOJO -> listOf(
        EstadoLogistico.PENDIENTE,
        EstadoLogistico.EN_PREPARACION,
        EstadoLogistico.LISTO,
        EstadoLogistico.ENTREGADO
    )
    else -> emptyList()
}

private fun estadoLogisticoLabel(estado: EstadoLogistico?): String = when (estado) {
    EstadoLogistico.PENDIENTE -> "Pendiente"
    EstadoLogistico.EN_PREPARACION -> "En preparación"
    EstadoLogistico.LISTO -> "Listo"
    EstadoLogistico.EN_ENTREGA -> "En camino"
    EstadoLogistico.ENTREGADO -> "Entregado"
    EstadoLogistico.CANCELADO -> "No entregado"
    else -> "Sin logística"
}

/** Etiqueta compacta para chips de estado. */
private fun estadoLogisticoLabelCorto(estado: EstadoLogistico): String = when (estado) {
    // Only EN_PREPARACION gets a shorter text; the rest reuse the full label.
    EstadoLogistico.EN_PREPARACION -> "Prep."
    else -> estadoLogisticoLabel(estado)
}

private fun estadoLogisticoIcono(estado: EstadoLogistico?): ImageVector = when (estado) {
    EstadoLogistico.PENDIENTE -> AppIcons.checkCircle
    EstadoLogistico.EN_PREPARACION -> AppIcons.build
    EstadoLogistico.LISTO -> AppIcons.inventory2
    EstadoLogistico.EN_ENTREGA -> AppIcons.localShipping
    EstadoLogistico.ENTREGADO -> AppIcons.taskAlt
    EstadoLogistico.CANCELADO -> AppIcons.cancel
    else -> AppIcons.removeCircleOutline
}

/**
 * Matching ignores case; unknown or null values show a dash.
 */
private fun estadoPagoLabel(estadoPago: String?): String = when (estadoPago?.uppercase()) {
    "PAGADO" -> "Pagado"
    "PENDIENTE" -> "Pago pendiente"
    "PARCIAL" -> "Pago parcial"
    else -> "—"
}

/**
 * Unrecognised values are shown as received; null becomes an empty string.
 */
private fun modalidadLabel(modalidad: String?): String = when (modalidad?.uppercase()) {
    "CONTADO" -> "Contado"
    "CREDITO" -> "Crédito"
    "ABONADO" -> "Abonado"
    else -> modalidad ?: ""
}

private fun formatearFecha(iso: String?): String {
    if (iso.isNullOrBlank()) return "N/D"
    // Only the text before the first space of the long date is kept.
    val dia = formatFechaLarga(iso).substringBefore(" ")
    val hora = formatHora12h(iso)
    return if (hora.isBlank()) dia else "$dia $hora"
}

/** Pasos visibles según tipo de venta. */
private fun construirTimeline(detalle: VentaDetalleResponse): List<PasoTimeline> {
    val tipo = TipoVenta.from(detalle.tipoVenta)
    val secuencia = secuenciaEstados(tipo)
    // A state missing from the sequence, such as CANCELADO or null, gives indexOf -1, so this
    // clamp marks the first step active; for example, CANCELADO on an ENTREGA sale makes PENDIENTE
    // (index 0) active.
    val actual = secuencia.indexOf(EstadoLogistico.from(detalle.estadoLogistico)).coerceAtLeast(0)
    // Each step takes the first matching event in seguimiento order, so any later event for the
    // same state is not shown. A null requiereEntrega also gets the pickup label.
    return secuencia.mapIndexed { index, estado ->
        val evento = detalle.seguimiento.firstOrNull { EstadoLogistico.from(it.estadoNuevo) == estado }
        // Sin entrega a domicilio, el paso final significa que el cliente retiró el pedido.
        val label = if (estado == EstadoLogistico.ENTREGADO && detalle.requiereEntrega != true) {
            "Cliente retiró"
        } else {
            estadoLogisticoLabel(estado)
        }
        PasoTimeline(
            estado = estado,
            label = label,
            nota = evento?.nota,
            fecha = evento?.fecha,
            usuario = evento?.registradoPorNombre,
            estadoPaso = when {
                // Steps before the current one count as completed even when seguimiento has no
                // event for them.
                index < actual -> EstadoPaso.Completado
                index == actual -> EstadoPaso.Activo
                else -> EstadoPaso.Pendiente
            }
        )
    }
}

/* ═══════════════════════════════════════════════════════════════
 *  ESTRUCTURAS
 * ═══════════════════════════════════════════════════════════════ */

enum class EstadoPaso { Completado, Activo, Pendiente }

private data class PasoTimeline(
    val estado: EstadoLogistico,
    val label: String,
    val nota: String?,
    val fecha: String?,
    val usuario: String?,
    val estadoPaso: EstadoPaso
)
