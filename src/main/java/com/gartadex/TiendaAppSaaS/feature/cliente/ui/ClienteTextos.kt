/*
 * Derives display text from ClienteUiState: which manual filters are set, the chip labels for
 * them, and the title, description and button of the empty list. These depend on whether a search,
 * filters, both or neither are applied.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

/**
 * Only these five fields count. ascendente alone does not, and choosing just a sort field makes
 * the list count as filtered.
 */
fun ClienteUiState.hayFiltroManual(): Boolean =
    filtroSoloActivos != null ||
            filtroPermiteCredito != null ||
            filtroSoloConDeuda != null ||
            filtroSegmentoUbicacionId != null ||
            orden != null


/**
 * A null id gives null. An id missing from segmentosDisponibles, such as 7 before the combo loads,
 * gives "Zona #7".
 */
fun ClienteUiState.nombreSegmento(id: Long?): String? = id?.let { sid ->
    segmentosDisponibles.firstOrNull { it.id == sid }?.nombre ?: "Zona #$sid"
}


fun ClienteUiState.chipsFiltrosActivos(): List<Pair<ClienteFiltroCampo, String>> = buildList {
    filtroSoloActivos?.let {
        add(ClienteFiltroCampo.ESTADO to (if (it) "Activos" else "Inactivos"))
    }
    filtroPermiteCredito?.let {
        add(ClienteFiltroCampo.CREDITO to (if (it) "Tiene crédito" else "Sin crédito"))
    }
    // Unlike the other flags, false adds no chip; only the true case is shown.
    if (filtroSoloConDeuda == true) add(ClienteFiltroCampo.SALDO to "Con deuda")
    nombreSegmento(filtroSegmentoUbicacionId)?.let {
        add(ClienteFiltroCampo.SEGMENTO to "Zona: $it")
    }
    orden?.let {
        add(ClienteFiltroCampo.ORDEN to "Orden: ${it.label}, ${if (ascendente) it.dir.asc else it.dir.desc}")
    }
}


private fun ClienteUiState.sinBusquedaNiFiltros(): Boolean =
    busquedaAplicada.isBlank() && !hayFiltroManual()

fun ClienteUiState.emptyTitle(): String =
    if (sinBusquedaNiFiltros()) "No hay clientes registrados" else "Sin resultados"

fun ClienteUiState.emptyDescription(): String = when {
    sinBusquedaNiFiltros() ->
        "Registra el primer cliente para comenzar a gestionar ventas y créditos."

    hayFiltroManual() && busquedaAplicada.isNotBlank() ->
        "Intenta con otra búsqueda o ajusta los filtros."

    hayFiltroManual() ->
        "Ningún cliente coincide con los filtros aplicados."

    else -> "Intenta con otro nombre o NIT."
}

fun ClienteUiState.emptyBotonLabel(puedeCrear: Boolean): String? = when {
    sinBusquedaNiFiltros() -> if (puedeCrear) "Nuevo cliente" else null
    // A non-blank search takes precedence over filters, so with both applied the button removes
    // the search.
    busquedaAplicada.isNotBlank() -> "Quitar búsqueda"
    else -> "Quitar filtros"
}

/**
 * Splits on single spaces and drops empty pieces, so "  ana  maria lopez" gives "AM" and a blank
 * name gives an empty string.
 */
fun iniciales(nombre: String): String =
    nombre.trim().split(" ").filter { it.isNotBlank() }
        .take(2).joinToString("") { it.first().uppercase() }
