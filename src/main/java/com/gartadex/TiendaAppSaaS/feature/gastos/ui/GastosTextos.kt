/*
 * Builds the screen texts for expenses from a GastosUiState: filter chips, the empty-state title
 * and description, and a product line's quantity text. Private helpers resolve the date label and
 * the classification and account names, and the chips and the prose both reuse them. The empty
 * description joins a date phrase with the other filters. When no filter applies, it falls back to
 * a hint chosen by tab type.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.CuentaContableGastoItem
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoProductoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.feature.gastos.model.TipoGasto
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.etiquetaRango

private fun etiquetaFecha(state: GastosUiState): String? =
    etiquetaRango(
        state.filtroDesde,
        state.filtroHasta,
        state.hoy,
    )

/**
 * Returns null only when no classification filter is set; an id with no match still shows, e.g. id
 * 7 gives "#7".
 */
private fun nombreClasificacion(state: GastosUiState): String? {
    val id = state.filtroClasificacionId ?: return null
    return state.clasificaciones.firstOrNull { it.clasificacionId == id }?.clasificacionNombre
        ?: "#$id"
}

/**
 * Searches the accounts of all classifications flattened together, so the first account with that
 * id wins; an unknown id 12 yields "#12".
 */
private fun nombreCuenta(state: GastosUiState): String? {
    val id = state.filtroCuentaId ?: return null
    return state.clasificaciones.flatMap { it.cuentas }
        .firstOrNull { it.id == id }
        ?.nombre
        ?: "#$id"
}

/** `true` si hay algún filtro manual aplicado (estado, clasificación, cuenta o fechas). */
fun GastosUiState.hayFiltroManual(): Boolean =
    filtroEstado != null || filtroClasificacionId != null || filtroCuentaId != null ||
        filtroDesde != null || filtroHasta != null

/** Chips de los filtros activos. */
fun GastosUiState.chipsFiltrosActivos(): List<Pair<GastoFiltroCampo, String>> =
    buildList {
        // Chips are added in a fixed order (date, state, classification, account), each only when
        // its value is non-null.
        etiquetaFecha(this@chipsFiltrosActivos)?.let { add(GastoFiltroCampo.FECHA to it) }
        filtroEstado?.let { add(GastoFiltroCampo.ESTADO to "Estado: ${it.label}") }
        nombreClasificacion(this@chipsFiltrosActivos)?.let {
            add(GastoFiltroCampo.CLASIFICACION to "Clasificación: $it")
        }
        nombreCuenta(this@chipsFiltrosActivos)?.let { add(GastoFiltroCampo.CUENTA to "Cuenta: $it") }
    }

/** Título del estado vacío según filtros y tipo de pestaña. */
fun GastosUiState.emptyTitle(): String = when {
    // Any manual filter takes precedence over the tab type, so a filtered DINERO tab still reads
    // "Sin resultados".
    hayFiltroManual() -> "Sin resultados"
    filtroTab.tipo == TipoGasto.ESPECIE -> "No hay consumos internos"
    filtroTab.tipo == TipoGasto.DINERO -> "No hay gastos de dinero"
    else -> "No hay gastos registrados"
}

/** Filtros activos en prosa (estado / clasificación / cuenta), sin fecha. */
private fun GastosUiState.filtrosEnProsa(): String {
    val partes = buildList {
        filtroEstado?.let { add("estado ${it.label.lowercase()}") }
        nombreClasificacion(this@filtrosEnProsa)?.let { add("clasificación $it") }
        nombreCuenta(this@filtrosEnProsa)?.let { add("cuenta $it") }
    }
    // A state label and an account name give "estado <label> y cuenta <name>"; with no filters the
    // result is empty.
    return partes.unirNatural()
}

/** `["a"]` → "a" · `["a","b"]` → "a y b" · `["a","b","c"]` → "a, b y c". */
private fun List<String>.unirNatural(): String = when (size) {
    // The empty string is what emptyDescription treats as having no other filters.
    0 -> ""
    1 -> first()
    else -> dropLast(1).joinToString(", ") + " y " + last()
}

/** Cláusula temporal del mensaje de vacío (minúsculas). `null` si no hay etiqueta de fecha. */
private fun GastosUiState.fraseFecha(): String? {
    val etiqueta = etiquetaFecha(this) ?: return null
    return when {
        // Only the exact labels "Hoy" and "Ayer" are fully lowercased; labels starting with
        // "Desde" or "Hasta" lose just their capital first letter.
        etiqueta == "Hoy" -> "hoy"
        etiqueta == "Ayer" -> "ayer"
        etiqueta.startsWith("Desde") || etiqueta.startsWith("Hasta") ->
            etiqueta.replaceFirstChar { it.lowercase() }
        // Equal bounds mean a single day and take "el"; any other range takes "en", e.g. label L
        // becomes "el L" or "en L".
        filtroDesde == filtroHasta -> "el $etiqueta"
        else -> "en $etiqueta"
    }
}

/** Descripción del estado vacío, en prosa. */
fun GastosUiState.emptyDescription(): String {
    val otros = filtrosEnProsa()
    val fecha = fraseFecha()
    return when {
        // The cases run from most to least specific: date plus filters, date only, filters only,
        // then a hint for the tab type.
        fecha != null && otros.isNotEmpty() ->
            "Ningún gasto $fecha coincide con $otros."
        fecha != null -> "No se registraron gastos $fecha."
        otros.isNotEmpty() -> "Ningún gasto coincide con $otros."
        filtroTab.tipo == TipoGasto.ESPECIE ->
            "Acá aparecen los productos propios que la empresa consumió."
        filtroTab.tipo == TipoGasto.DINERO ->
            "Acá aparecen los gastos pagados con una fuente de dinero."
        else -> "Registra gastos para llevar el control de egresos."
    }
}

fun textoCantidadProducto(producto: GastoProductoDetalleResponse): String {
    val unidad = producto.unidadMedidaAbreviatura.orEmpty()
    // Blank parts are dropped, so quantity text "2" with unit "kg" gives "2 kg", and "2" alone
    // when there is no unit.
    val base = listOf(sinCeros(producto.cantidad), unidad)
        .filter { it.isNotBlank() }
        .joinToString(" ")
    val presentacion = producto.presentacionNombre
    val cantidadPresentacion = producto.cantidadPresentacion?.let { sinCeros(it) }
    // The presentation form needs both a non-blank name and a quantity, e.g. "3 Caja (2 kg)";
    // otherwise only the base text is returned.
    return if (!presentacion.isNullOrBlank() && cantidadPresentacion != null) {
        "$cantidadPresentacion $presentacion ($base)"
    } else {
        base
    }
}
