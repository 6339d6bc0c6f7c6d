package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad

/**
 * Callbacks del formulario de propiedad, agrupados en un solo objeto.
 * Cada uno es por defecto una lambda que no hace nada.
 */
data class PropiedadFormCallbacks(
    val onUpdate: ((PropiedadFormState) -> PropiedadFormState) -> Unit = {},
    val onTipo: (TipoDatoPropiedad) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onAgregarLocal: () -> Unit = {},
    val onQuitarLocal: (String) -> Unit = {},
    val onMoverLocal: (from: Int, to: Int) -> Unit = { _, _ -> },
    val onRenombrarLocal: (id: String, nombre: String) -> Unit = { _, _ -> },
    val onAgregar: () -> Unit = {},
    val onQuitar: (idPosicion: Long) -> Unit = {},
    val onMover: (from: Int, to: Int) -> Unit = { _, _ -> },
    val onRenombrar: (idPosicion: Long, nombre: String) -> Unit = { _, _ -> },
    val onColor: (idPosicion: Long, hex: String) -> Unit = { _, _ -> }
)
