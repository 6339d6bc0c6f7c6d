/*
 * Click handler that stores its product in productoSel and empties comboSel, so only the product
 * stays selected afterwards.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class SeleccionarProducto(
    private val p: ProductoUiModel,
    private val productoSel: MutableState<ProductoUiModel?>,
    private val comboSel: MutableState<ComboUiModel?>,
) : () -> Unit {
    override fun invoke() {
        productoSel.value = p
        comboSel.value = null
    }
}
