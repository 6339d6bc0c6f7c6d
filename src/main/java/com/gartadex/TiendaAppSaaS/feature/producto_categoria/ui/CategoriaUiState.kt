/*
 * Holds one immutable snapshot of the category screen. It carries the loaded categories with their
 * load, refresh and submit flags, the selected and edited category, and a category's properties
 * split into inherited, own and available lists, each group with its own loading and error fields.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse

data class CategoriaUiState(
    val items: List<CategoriaProductoResponse> = emptyList(),
    val departamentoId: Long? = null,

    val isLoading: Boolean = true,
    val errorCarga: String? = null,
    val isRefreshing: Boolean = false,
    val isSubmitting: Boolean = false,

    val selected: CategoriaProductoResponse? = null,
    val categoriaEnEdicion: CategoriaProductoResponse? = null,
    val isLoadingEdicion: Boolean = false,
    val errorEdicion: String? = null,
    val idempotencyKey: String? = null,

    val propiedadesHeredadas: List<PropiedadAsignadaResponse> = emptyList(),
    val propiedadesPropias: List<PropiedadAsignadaResponse> = emptyList(),
    val propiedadesDisponibles: List<PropiedadProductoResponse> = emptyList(),
    val isLoadingPropiedades: Boolean = false,
    val errorPropiedades: String? = null,
    val isSubmittingPropiedades: Boolean = false,
)
