package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.etiquetaRango

// Chips de filtro por estado. El primer elemento (null) es el chip "Todas".
internal val FILTROS_ESTADO_COTIZACION: List<Pair<EstadoCotizacion?, String>> = listOf(
    null to "Todas",
    EstadoCotizacion.BORRADOR to "Borrador",
    EstadoCotizacion.ENVIADA to "Enviada",
    EstadoCotizacion.ACEPTADA to "Aceptada",
    EstadoCotizacion.CONVERTIDA to "Convertida",
    EstadoCotizacion.ANULADA to "Anulada",
)

/**
 * Keeps the first 10 characters, so a yyyy-MM-dd date or timestamp prefix becomes dd/MM/yyyy. Null
 * or blank input gives "—".
 */
internal fun fechaCotizacion(iso: String?): String =
    iso?.take(10)?.takeIf { it.isNotBlank() }
        ?.split("-")?.reversed()?.joinToString("/")
        ?: "—"

/** Chips de filtro activos derivados del state (omite los que están en su valor por defecto). */
internal fun CotizacionesUiState.chipsFiltrosActivos(): List<Pair<CotizacionFiltroCampo, String>> = buildList {
    // A null label from etiquetaRango adds no date chip.
    etiquetaRango(filtroDesde, filtroHasta, hoy)?.let { add(CotizacionFiltroCampo.FECHA to it) }
    // Shows "#id" when the client name is unknown.
    filtroClienteId?.let { add(CotizacionFiltroCampo.CLIENTE to "Cliente: ${filtroClienteNombre ?: "#$it"}") }
}

/** Títulos del estado vacío, según qué filtros están activos. */
internal fun CotizacionesUiState.emptyTitle(): String = when {
    // Any manual filter overrides the state filter and yields "Sin resultados".
    filtroEstado == null && !hayFiltroManual() -> "Sin cotizaciones"
    filtroEstado != null && !hayFiltroManual() -> "Sin cotizaciones ${filtroEstado.etiqueta.lowercase()}"
    else -> "Sin resultados"
}

internal fun CotizacionesUiState.emptyDescription(): String = when {
    // Must come before the generic branch below, which would otherwise match first.
    filtroEstado == null && !hayFiltroManual() && clienteFijoId != null -> "Este cliente no tiene cotizaciones registradas aún."
    filtroEstado == null && !hayFiltroManual() -> "Todavía no hay cotizaciones registradas."
    filtroEstado != null && !hayFiltroManual() -> "No hay cotizaciones con este estado."
    else -> "Ninguna cotización coincide con los filtros elegidos."
}

internal fun CotizacionesUiState.emptyBotonLabel(): String? =
    if (hayFiltroManual()) "Quitar filtros" else null
