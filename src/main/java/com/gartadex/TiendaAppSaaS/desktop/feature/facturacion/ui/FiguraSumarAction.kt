/*
 * Selects one figure and raises its quantity by one, packaged as a no-argument function holding
 * every value it needs.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.MutableState

internal class FiguraSumarAction(
    private val index: Int,
    private val f: ComboFiguraUiModel,
    private val cant: Double,
    private val figuraSelState: MutableState<Int>,
    private val cantidadesState: MutableState<Map<Long, Double>>,
) : () -> Unit {
    override fun invoke() {
        figuraSelState.value = index
        // Steps from the captured cant rather than re-reading the map, so with cant 2.0 it sets
        // 3.0.
        setCantidad(cantidadesState, f.productoId, cant + 1)
    }
}
