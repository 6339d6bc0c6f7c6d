package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

/**
 * Bundles form actions with no-op defaults; onUpdate receives a function that maps the current
 * state to the next.
 */
data class CajaFormCallbacks(
    val onUpdate: (((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit) = { _ -> },
    val onGuardar:() -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onUsarEsteEquipo: () -> Unit = {},

)
