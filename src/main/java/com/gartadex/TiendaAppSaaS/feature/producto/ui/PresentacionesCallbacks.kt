package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

/**
 * Acciones sobre las presentaciones. Las acciones de edición se agrupan en
 * [PresentacionEdicionCallbacks].
 */
data class PresentacionesCallbacks(
    val onSeleccionar: (Long) -> Unit = {},
    val onVolver: () -> Unit = {},
    val onHistorial: () -> Unit = {},
    val onReventa: () -> Unit = {},
    val onReintentarBitacora: () -> Unit = {},
    val onVista: (campo: String, valor: String) -> Unit = { _, _ -> },
    val onEditar: () -> Unit = {},
    val onAccion: (DialogoProducto, Long) -> Unit = { _, _ -> },
    val onNueva: () -> Unit = {},
    val onCerrarAviso: () -> Unit = {},
    // Acciones editar* de las tarjetas.
    val edicion: PresentacionEdicionCallbacks = PresentacionEdicionCallbacks(),
    // Imprimir la etiqueta de una presentación; opcional.
    val onImprimirEtiqueta: ((PresentacionProductoResponse) -> Unit)? = null,
)
