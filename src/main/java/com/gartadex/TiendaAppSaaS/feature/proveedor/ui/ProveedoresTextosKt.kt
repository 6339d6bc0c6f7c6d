/*
 * Builds the Spanish texts for the supplier list screen from ProveedorUiState: filter chips, plus
 * the empty-state title, description and button label. All three empty-state texts branch on
 * whether a search text or any manual filter is applied. The file also formats visit days by
 * frequency, gives the fiscal regime labels and capitalizes frequency names. Every function is
 * pure and depends only on its arguments or receiver.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor

/** Nombres cortos de los días de la semana (ISO 1..7 -> índice 0..6). */
val DIAS_SEMANA = listOf("Lun", "Mar", "Mié", "Jue", "Vie", "Sáb", "Dom")

/**
 * A non-null sort order counts as a manual filter, so a sorted list with no search shows "Sin
 * resultados" rather than the no-suppliers message.
 */
fun ProveedorUiState.hayFiltroManual(): Boolean =
    filtroEstado != null ||
        filtroPermiteCredito != null ||
        filtroSoloConDeuda != null ||
        orden != null

/** Filtros aplicados, cada uno con su [ProveedorFiltroCampo] y su texto. */
fun ProveedorUiState.chipsFiltrosActivos(): List<Pair<ProveedorFiltroCampo, String>> = buildList {
    filtroEstado?.let { add(ProveedorFiltroCampo.ESTADO to if (it) "Activos" else "Inactivos") }
    filtroPermiteCredito?.let {
        add(ProveedorFiltroCampo.CREDITO to if (it) "Permite crédito" else "Sin crédito")
    }
    // Only true adds a chip here; false adds none, yet hayFiltroManual still counts it as an
    // active filter.
    if (filtroSoloConDeuda == true) add(ProveedorFiltroCampo.SALDO to "Con deuda")
    orden?.let {
        add(
            ProveedorFiltroCampo.ORDEN to
                "Orden: ${it.label}, ${if (ascendente) it.dir.asc else it.dir.desc}",
        )
    }
}

private fun ProveedorUiState.sinBusquedaNiFiltros() =
    busquedaAplicada.isBlank() && !hayFiltroManual()

fun ProveedorUiState.emptyTitle(): String =
    if (sinBusquedaNiFiltros()) "No hay proveedores registrados" else "Sin resultados"

fun ProveedorUiState.emptyDescription(): String = when {
    sinBusquedaNiFiltros() ->
        "Registra el primer proveedor para gestionar compras y logística."
    hayFiltroManual() && busquedaAplicada.isNotBlank() ->
        "Intenta con otra búsqueda o ajusta los filtros."
    hayFiltroManual() -> "Ningún proveedor coincide con los filtros aplicados."
    else -> "Intenta con otro nombre o NIT."
}

/**
 * Returns null only when nothing is applied and the user cannot create. A search takes precedence
 * over filters, so with both applied the button offers "Quitar búsqueda".
 */
fun ProveedorUiState.emptyBotonLabel(puedeCrear: Boolean): String? = when {
    sinBusquedaNiFiltros() -> if (puedeCrear) "Nuevo proveedor" else null
    busquedaAplicada.isNotBlank() -> "Quitar búsqueda"
    else -> "Quitar filtros"
}

/**
 * MENSUAL needs a non-empty list, since first() throws on empty. QUINCENAL [15, 1] gives "Días 1 y
 * 15 de cada mes". SEMANAL [1, 3, 9] gives "Lun, Mié" because out-of-range numbers are dropped,
 * and unknown frequencies print the raw numbers.
 */
fun textoDias(frecuencia: String?, dias: List<Int>): String = when (frecuencia) {
    "MENSUAL" -> "Día ${dias.first()} de cada mes"
    "QUINCENAL" -> "Días ${dias.sorted().joinToString(" y ")} de cada mes"
    "SEMANAL", "", null -> dias.mapNotNull { DIAS_SEMANA.getOrNull(it - 1) }.joinToString(", ")
    else -> dias.joinToString(", ")
}

/**
 * Has no else branch, so adding a regime constant means this must be updated before it compiles.
 */
fun regimenFiscalDetalle(r: RegimenFiscalProveedor): String = when (r) {
    RegimenFiscalProveedor.SIN_DEFINIR -> "Sin definir - pendiente de clasificar"
    RegimenFiscalProveedor.GENERAL -> "General - da crédito fiscal"
    RegimenFiscalProveedor.PEQUENO_CONTRIBUYENTE -> "Pequeño contribuyente - sin crédito"
    RegimenFiscalProveedor.NO_ACREDITABLE -> "Exento / no acreditable - sin crédito"
}

/** Etiqueta corta de un régimen fiscal. */
fun regimenEtiqueta(r: RegimenFiscalProveedor): String = when (r) {
    RegimenFiscalProveedor.SIN_DEFINIR -> "Sin definir"
    RegimenFiscalProveedor.GENERAL -> "Régimen general"
    RegimenFiscalProveedor.PEQUENO_CONTRIBUYENTE -> "Pequeño contribuyente"
    RegimenFiscalProveedor.NO_ACREDITABLE -> "Exento / no acreditable"
}

/** Descripción de un régimen fiscal. */
fun regimenDescripcion(r: RegimenFiscalProveedor): String = when (r) {
    RegimenFiscalProveedor.SIN_DEFINIR -> "No clasificado. No cuenta crédito fiscal hasta definirlo"
    RegimenFiscalProveedor.GENERAL -> "Sus facturas dan derecho a crédito fiscal (IVA 12%)"
    RegimenFiscalProveedor.PEQUENO_CONTRIBUYENTE -> "Su factura no genera derecho a crédito fiscal"
    RegimenFiscalProveedor.NO_ACREDITABLE ->
        "Te factura a tu NIT, pero sin IVA acreditable (actividad exenta)"
}

/**
 * lowercase() ignores the locale, so "QUINCENAL" always becomes "Quincenal".
 */
fun frecuenciaLabel(frecuencia: String) =
    frecuencia.lowercase().replaceFirstChar { it.uppercase() }
