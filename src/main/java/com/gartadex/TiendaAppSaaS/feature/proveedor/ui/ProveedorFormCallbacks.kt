package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.ImagenMarcaPendiente

/** Acciones del formulario de proveedor. `onUpdate` recibe modificaciones del `ProveedorFormState`. */
data class ProveedorFormCallbacks(
    val onUpdate: (((ProveedorFormState) -> ProveedorFormState) -> Unit) = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onSubirImagen: (ImagenMarcaPendiente) -> Unit = {},
    val onAvisoImagen: (String) -> Unit = {},
)
