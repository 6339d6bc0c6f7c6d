/*
 * Form handlers, all no-op by default; onUpdate receives a function that turns the current
 * FuenteFormState into the next one.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

data class FuenteFormCallbacks(
    val onUpdate: ((FuenteFormState) -> FuenteFormState) -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentar: () -> Unit = {},
)
