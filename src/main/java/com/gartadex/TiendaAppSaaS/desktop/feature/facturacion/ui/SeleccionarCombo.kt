/*
 * Click handler that stores its combo in comboSel and empties productoSel, so only the combo stays
 * selected afterwards.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class SeleccionarCombo(
    private val c: ComboUiModel,
    private val comboSel: MutableState<ComboUiModel?>,
    private val productoSel: MutableState<ProductoUiModel?>,
) : () -> Unit {
    override fun invoke() {
        comboSel.value = c
        productoSel.value = null
    }
}
