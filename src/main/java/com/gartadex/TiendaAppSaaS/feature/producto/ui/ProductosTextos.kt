/*
 * Derives the product screen's display texts from its UI state and formats single values for
 * tables and labels. The search and filter tests are shared by the filter chips and the
 * empty-state messages, so both agree on when the list is narrowed. Cost text is masked when
 * hidden. Subdivision JSON falls back to an empty list on blank or bad input. Presentations get
 * labels and are filtered and sorted for display.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

internal fun ProductoUiState.hayBusqueda() = busquedaAplicada.isNotBlank()

/**
 * True when a search is applied or filtros.recortan is set; emptyTitle and emptyDescription repeat
 * this same test inline.
 */
internal fun ProductoUiState.hayAlgunFiltro() = hayBusqueda() || filtros.recortan

/**
 * Chips come in a fixed order: search, state, department, category, stock, new-only. Each chip is
 * paired with the field it came from.
 */
internal fun ProductoUiState.chipsFiltrosActivos(): List<Pair<ProductoFiltroCampo, String>> = buildList {
    if (busquedaAplicada.isNotBlank()) {
        // A barcode search is labelled as a code rather than a text search, though both use the
        // same term.
        val texto = if (esBusquedaBarcode) "Código: $busquedaAplicada" else "Búsqueda: $busquedaAplicada"
        add(ProductoFiltroCampo.BUSQUEDA to texto)
    }
    filtros.estado?.let { add(ProductoFiltroCampo.ESTADO to if (it) "Activo" else "Inactivo") }
    filtros.departamento?.let { add(ProductoFiltroCampo.DEPARTAMENTO to it.nombre) }
    filtros.categoria?.let { add(ProductoFiltroCampo.CATEGORIA to it.nombre) }
    if (filtros.stock != ProductoStockFiltro.TODOS) add(ProductoFiltroCampo.STOCK to filtros.stock.label)
    if (filtros.soloNuevos) add(ProductoFiltroCampo.NUEVOS to "Solo nuevos")
}

internal fun ProductoUiState.emptyTitle(): String =
    if (!hayBusqueda() && !filtros.recortan) "No hay productos registrados" else "Sin resultados"

internal fun ProductoUiState.emptyDescription(): String {
    val termino = busquedaAplicada
    return when {
        !hayBusqueda() && !filtros.recortan -> "Registra tu primer producto para comenzar."
        // This check comes before the filter checks, so a barcode search with filters still gets
        // the code-not-found message.
        esBusquedaBarcode ->
            "No existe ningún producto con el código \"$termino\"."
        filtros.recortan && hayBusqueda() ->
            "Sin resultados para \"$termino\". Intenta con otra búsqueda o ajusta los filtros."
        filtros.recortan ->
            "Ningún producto coincide con los filtros aplicados."
        else ->
            "Sin resultados para \"$termino\". Intenta con otro nombre, código o categoría."
    }
}

// Costo formateado sin símbolo de moneda, para tablas
internal fun costoTabla(costo: Decimal?, mostrar: Boolean): String {
    // The mask is returned whatever costo holds, so a hidden cost never shows whether it is null;
    // a visible null cost shows an em dash.
    if (!mostrar) return "***.**"
    return costo?.formatCurrencyWithSymbol("") ?: "—"
}

// Costo formateado con el símbolo de moneda por defecto
internal fun costoConSimbolo(costo: Decimal?, mostrar: Boolean): String {
    if (!mostrar) return "***.**"
    return costo?.formatCurrencyWithSymbol() ?: "—"
}

// Devuelve "10 kg", "3 pieza", etc., para mostrar el stock con su unidad.
internal fun stockConUnidad(stock: Decimal, unidad: String?): String {
    val n = stock.sinCeros()
    // A null or blank unit yields the number alone, with no trailing space.
    val texto = unidad?.takeIf { it.isNotBlank() }
    return if (texto != null) "$n $texto" else n
}

// JSON inválido o ausente devuelve lista vacía sin lanzar excepción (fail-safe).
private val jsonLecturaSubdivisiones = Json { ignoreUnknownKeys = true }
/** [parseSubdivisiones] llamada con el texto como argumento. */
@JvmName("parseSubdivisionesDe")
internal fun parseSubdivisiones(texto: String?): List<SubdivisionItem> = texto.parseSubdivisiones()

internal fun String?.parseSubdivisiones(): List<SubdivisionItem> {
    // Blank or null text returns early, and a failed decode is caught by runCatching, so callers
    // never see an exception. Entries with a blank nombre are dropped after decoding.
    if (this.isNullOrBlank()) return emptyList()
    val json: String = this
    return runCatching {
        jsonLecturaSubdivisiones.decodeFromString(
            ListSerializer(SubdivisionItem.serializer()),
            json,
        )
    }.getOrDefault(emptyList())
        .filter { it.nombre.isNotBlank() }
}

/**
 * Types not listed are lowercased and then capitalized, e.g. "MAYOREO" becomes "Mayoreo".
 */
internal fun tipoPresentacionLabel(tipo: String): String = when (tipo) {
    "COMPRA"     -> "Compra"
    "VENTA"      -> "Venta"
    "INVENTARIO" -> "Inventario"
    "TODOS"      -> "Todos"
    else         -> tipo.lowercase().replaceFirstChar { it.uppercase() }
}

// Filtra por tipo y estado, y ordena según el criterio seleccionado.
internal fun List<PresentacionProductoResponse>.filtrarPresentaciones(
    tipo: String,
    soloActivas: Boolean,
    orden: String,
): List<PresentacionProductoResponse> {
    return filter { pres ->
        val pasaTipo = tipo == "TODOS" || pres.tipoPresentacion.uppercase() == tipo
        val pasaActivo = !soloActivas || pres.activo
        pasaTipo && pasaActivo
    }.let { lista ->
        when (orden) {
            "FACTOR_CONVERSION"
                -> lista.sortedBy { it.factorConversion.toString().toDoubleOrNull() ?: 0.0 }
            "PRECIO_DESC"
                -> lista.sortedByDescending { it.precioVenta?.toString()?.toDoubleOrNull() ?: 0.0 }
            else // Cualquier otro valor: conserva el orden recibido
                -> lista
        }
    }
}
