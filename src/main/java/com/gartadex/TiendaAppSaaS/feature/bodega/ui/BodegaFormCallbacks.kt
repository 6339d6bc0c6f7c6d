package com.gartadex.TiendaAppSaaS.feature.bodega.ui

/** Callbacks del formulario de bodega. */
data class BodegaFormCallbacks(
    val onUpdate: ((BodegaFormState) -> BodegaFormState) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {}
)
