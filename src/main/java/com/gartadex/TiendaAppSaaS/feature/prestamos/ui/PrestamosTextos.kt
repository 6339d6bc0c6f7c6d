/*
 * Derives display values for the loans screen from names, amounts and PrestamosUiState filters.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.etiquetaRango

/**
 * Takes the upper-cased first letter of up to two non-blank words, e.g. "ana maria lopez" gives
 * "AM"; a blank name gives "?".
 */
internal fun inicialesDe(nombre: String): String =
    nombre.split(" ").filter { it.isNotBlank() }
        .take(2).joinToString("") { it.first().uppercase() }
        .ifBlank { "?" }

internal fun progresoPago(totalPagado: Decimal, monto: Decimal): Float {
    val total = monto.aCentavos()
    // A zero or negative amount gives 0 and avoids dividing by zero. Otherwise 250 paid of 1000
    // compares 25000 and 100000 cents and gives 0.25; the result is capped to 0..1.
    if (total <= 0) return 0f
    return (totalPagado.aCentavos().toFloat() / total).coerceIn(0f, 1f)
}

/**
 * Chips de filtro activo. Cuando hay una vista rápida activa devuelve vacío.
 */
internal fun PrestamosUiState.chipsFiltrosActivos(): List<Pair<PrestamoFiltroCampo, String>> {
    if (vistaRapidaActiva != null) return emptyList()
    return buildList {
        filtroTipo?.let { add(PrestamoFiltroCampo.TIPO to "Tipo: ${it.label}") }
        filtroEstadoPago?.let { add(PrestamoFiltroCampo.ESTADO to "Estado: ${it.label}") }
        filtroContraparteTipo?.let {
            add(PrestamoFiltroCampo.CONTRAPARTE_TIPO to "Contraparte: ${it.label}")
        }
        // The counterpart name becomes a chip only when a counterpart id is also set.
        filtroContraparteNombre?.takeIf { filtroContraparteId != null }?.let {
            add(PrestamoFiltroCampo.CONTRAPARTE to it)
        }
        etiquetaRango(filtroDesde, filtroHasta, hoy)
            ?.let { add(PrestamoFiltroCampo.FECHA to it) }
    }
}
