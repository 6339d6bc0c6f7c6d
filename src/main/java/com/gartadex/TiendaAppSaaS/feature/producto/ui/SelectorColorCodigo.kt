package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Al elegir un color se aplica su HEX a la presentación y se cierra el selector.
private class SelectorColorCodigo(
    private val cambio: (transform: PresentacionForm.() -> PresentacionForm) -> Unit,
    private val selectorColorDelegate: MutableState<Boolean>,
) : (Color, String) -> Unit {
    override fun invoke(color: Color, hex: String) {
        // The form keeps the hex text, not the Color value.
        cambio { copy(hex = hex) }
        // The picker closes only after the choice is applied.
        selectorColorDelegate.value = false
    }
}
