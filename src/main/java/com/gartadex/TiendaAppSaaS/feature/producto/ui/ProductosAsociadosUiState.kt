/*
 * Holds one immutable snapshot of the list: the catalog shown, its loaded items, the paging
 * position, and the loading and error flags, which ProductosAsociadosEstado replaces through copy.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoAsociadoResponse

data class ProductosAsociadosUiState(
    val catalogoId: Long? = null,
    val nombre: String = "",
    val items: List<ProductoAsociadoResponse> = emptyList(),
    val total: Long = 0,
    val pagina: Int = 0,
    val ultimaPagina: Boolean = false,
    val cargando: Boolean = false,
    val cargandoMas: Boolean = false,
    val error: String? = null,
)
