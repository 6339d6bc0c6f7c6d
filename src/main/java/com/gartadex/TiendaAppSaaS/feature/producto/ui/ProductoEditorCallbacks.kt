/*
 * Groups the product editor's event handlers into one value that can be passed as a unit; each
 * handler defaults to a no-op, so callers set only those they need.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse

/**
 * Edits arrive as transform functions: onCambio maps the whole form, and onAtributo maps one
 * attribute picked by its Long key. fotos alone defaults to null.
 */
data class ProductoEditorCallbacks(
    val onCambio: (((ProductoEdicionForm) -> ProductoEdicionForm) -> Unit) = {},
    val onGuardar: () -> Unit = {},
    val onCerrar: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onCargarCatalogo: (CatalogoEdicion, Boolean) -> Unit = { _, _ -> },
    val onDepartamento: (DepartamentoFiltroResponse) -> Unit = {},
    val onRestaurarUnidad: () -> Unit = {},
    val onRestaurarDepartamento: () -> Unit = {},
    val onRestaurarCategoria: () -> Unit = {},
    val unidades: UnidadMedidaCallbacks = UnidadMedidaCallbacks(),
    val onAtributo: (Long, (AtributoEdicion) -> AtributoEdicion) -> Unit = { _, _ -> },
    val onReintentarAtributos: () -> Unit = {},
    val fotos: FotosCallbacks? = null,
    val onCerrarAviso: () -> Unit = {},
)
