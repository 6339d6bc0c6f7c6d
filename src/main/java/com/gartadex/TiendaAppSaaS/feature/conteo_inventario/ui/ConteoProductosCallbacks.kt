/*
 * Bundles every event handler of the counted-products view into one value that can be passed down
 * as a single parameter.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

/**
 * Each property defaults to an empty lambda, so callers override only the handlers they need; as a
 * data class, two instances are equal only when every lambda is the same reference.
 */
data class ConteoProductosCallbacks(
    val onVolver: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onQuery: (String) -> Unit = {},
    val onEscanear: (String) -> Unit = {},
    val onAbrirProducto: (Long) -> Unit = {},
    val onTamano: (Int) -> Unit = {},
    val onPagina: (Int) -> Unit = {},
    val onEliminarRegistro: (ConteoItemResponse, ConteoRegistroResponse) -> Unit = { _, _ -> },
    val onQuitar: (ConteoItemResponse) -> Unit = {},
    val onConfirmarAccionItem: () -> Unit = {},
    val onCerrarAccionItem: () -> Unit = {},
    val onAbrirFiltros: () -> Unit = {},
    val onCerrarFiltros: () -> Unit = {},
    val onAplicarFiltros: (ProductosRegistradosFiltroDraft) -> Unit = {},
    val onLimpiarFiltros: () -> Unit = {},
    val onQuitarFiltro: (ProductosRegistradosCampo) -> Unit = {}
)
