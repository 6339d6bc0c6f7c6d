/*
 * Holds the screen state for the order tracking list, plus shared helpers that turn a sale's
 * logistic state into labels and next steps. TrackingUiState rebuilds the current query from its
 * date, state filter and user flag, and builds a day label relative to today. pasosDelStepper sets
 * the ordered steps for each sale type. siguienteEstadoTracking walks those steps to find the
 * state a sale can advance to. The label functions map states to chip, full and short texts, and
 * horaTracking formats the time of an ISO timestamp.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import kotlinx.datetime.LocalDate

data class TrackingUiState(
    val fecha: LocalDate,
    val hoy: LocalDate,
    val items: List<VentaTrackingResponse> = emptyList(),
    val consultaCargada: ConsultaTracking? = null,
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val avanzando: Set<Long> = emptySet(),
    val estadoFiltro: EstadoLogistico? = null,
    val soloMiUsuario: Boolean = true,
    val page: Int = 0,
    val totalPages: Int = 0,
    val totalElements: Long = 0L,
    val ventaAbiertaId: Long? = null
) {
    /**
     * Rebuilt on every read from fecha, estadoFiltro and soloMiUsuario, so it always matches the
     * current filters; page is not part of it.
     */
    val consulta: ConsultaTracking
        get() = ConsultaTracking(fecha, estadoFiltro, soloMiUsuario)

    /** "Hoy", "Ayer" o la fecha en formato dd/MM/yyyy. */
    val fechaEtiqueta: String
        get() = when ((hoy.toEpochDays() - fecha.toEpochDays()).toInt()) {
            // The difference is hoy minus fecha, so a date one day before hoy gives 1 and shows
            // "Ayer". A future date gives a negative number and falls to the dd/MM/yyyy branch.
            0 -> "Hoy"
            1 -> "Ayer"
            else -> fecha.day.toString().padStart(2, '0') + "/" +
                (fecha.month.ordinal + 1).toString().padStart(2, '0') + "/" +
                fecha.year
        }
}

// ══════════════════════════════════════════════════════════
// 📐 CONSTANTES COMPARTIDAS POR EL TRACKING DE PEDIDOS
// ══════════════════════════════════════════════════════════

/** Catálogo de estados mostrado en el dropdown de filtro del tracking. */
internal val ESTADOS_FILTRO_TRACKING = listOf(
    EstadoLogistico.PENDIENTE, EstadoLogistico.EN_PREPARACION,
    EstadoLogistico.LISTO, EstadoLogistico.EN_ENTREGA, EstadoLogistico.ENTREGADO
)

/**
 * Pasos del stepper según el tipo de venta:
 * los demás tipos no tienen stepper.
 */
internal fun pasosDelStepper(tipoVenta: TipoVenta?): List<EstadoLogistico> = when (tipoVenta) {
    // Only these two sale types get steps. A null or any other type yields an empty list, which
    // leaves siguienteEstadoTracking with nothing to advance to.
    TipoVenta.CON_PREPARACION   ->
        listOf(EstadoLogistico.PENDIENTE, EstadoLogistico.EN_PREPARACION,
               EstadoLogistico.LISTO, EstadoLogistico.ENTREGADO)
    TipoVenta.CON_PREP_Y_ENTREGA ->
        listOf(EstadoLogistico.PENDIENTE, EstadoLogistico.EN_PREPARACION,
               EstadoLogistico.LISTO, EstadoLogistico.EN_ENTREGA, EstadoLogistico.ENTREGADO)
    else -> emptyList()
}

/**
 * Calcula el siguiente estado al que se puede avanzar una venta, gobernado por su tipo.
 */
internal fun siguienteEstadoTracking(
    tipoVenta: TipoVenta?,
    estadoActual: EstadoLogistico?
): EstadoLogistico? {
    // Desde "no entregado" el único siguiente válido es reintentar la entrega
    if (estadoActual == EstadoLogistico.NO_ENTREGADO) return EstadoLogistico.EN_ENTREGA
    val pasos = pasosDelStepper(tipoVenta)
    // indexOf gives -1 for a state not in the list, including null and NO_APLICA, which yields
    // null. The last step also yields null through getOrNull. For example, CON_PREPARACION at
    // LISTO (index 2) advances to ENTREGADO and skips EN_ENTREGA.
    val idx = pasos.indexOf(estadoActual)
    return if (idx >= 0) pasos.getOrNull(idx + 1) else null
}

/**
 * This when has no else branch, so adding a value to EstadoLogistico stops compilation here until
 * that value gets a label.
 */
internal fun etiquetaChipEstado(estado: EstadoLogistico): String = when (estado) {
    EstadoLogistico.PENDIENTE      -> "Pendiente"
    EstadoLogistico.EN_PREPARACION -> "En prep."
    EstadoLogistico.LISTO          -> "Listo"
    EstadoLogistico.EN_ENTREGA     -> "En entrega"
    EstadoLogistico.ENTREGADO      -> "Entregado"
    EstadoLogistico.NO_ENTREGADO   -> "No entregado"
    EstadoLogistico.NO_APLICA      -> estado.name
}

/**
 * PENDIENTE and NO_APLICA fall to the else branch and show the raw enum name.
 */
internal fun etiquetaEstadoTracking(estado: EstadoLogistico): String = when (estado) {
    EstadoLogistico.EN_PREPARACION -> "En preparación"
    EstadoLogistico.LISTO          -> "Listo"
    EstadoLogistico.EN_ENTREGA     -> "En entrega"
    EstadoLogistico.ENTREGADO      -> "Entregado"
    EstadoLogistico.NO_ENTREGADO   -> "No entregado"
    else -> estado.name
}

internal fun etiquetaPasoCorto(estado: EstadoLogistico): String = when (estado) {
    EstadoLogistico.PENDIENTE      -> "Pend."
    EstadoLogistico.EN_PREPARACION -> "Prep."
    EstadoLogistico.LISTO          -> "Listo"
    EstadoLogistico.EN_ENTREGA     -> "Entrega"
    EstadoLogistico.ENTREGADO      -> "Entregado"
    EstadoLogistico.NO_ENTREGADO   -> "No entregado"
    EstadoLogistico.NO_APLICA      -> "—"
}

/** Extrae la hora (hh:mm AM/PM) de una fecha ISO "yyyy-MM-ddTHH:mm:ss". */
internal fun horaTracking(iso: String): String {
    val hhmm = iso.substringAfter("T", "").takeIf { it.isNotEmpty() } ?: return "—"
    val partes = hhmm.split(":")
    // A hour that is not a number returns the dash, while a missing minute part defaults to "00".
    val h24 = partes.getOrNull(0)?.toIntOrNull() ?: return "—"
    val min = partes.getOrNull(1)?.take(2) ?: "00"
    // Midnight maps to 12 AM and hours 13 to 23 subtract 12, so "T14:05:30" yields "2:05 PM". The
    // hour is not zero-padded.
    val h12 = when (h24) {
        0 -> 12
        in 13..23 -> h24 - 12
        else -> h24
    }
    val sufijo = if (h24 < 12) "AM" else "PM"
    return "$h12:$min $sufijo"
}
