package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse

/** Acciones sobre las lineas de una compra. */
data class CompraLineasCallbacks(
    val onCerrar: () -> Unit = {},
    val onAgregar: () -> Unit = {},
    val onCancelarFila: () -> Unit = {},
    val onEditar: (CompraDetalleLineaResponse) -> Unit = {},
    val onEliminar: (List<Long>, Boolean) -> Unit = { _, _ -> },
    val onUpdateEdicion: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit = {},
    val onGuardarEdicion: () -> Unit = {},
    val onCancelarEdicion: () -> Unit = {},
    val onConfirmarEliminar: () -> Unit = {},
    val onCerrarEliminar: () -> Unit = {},
)
