/*
 * Wraps a call to distribuirParejo with a fixed level, cap and quantities state, so it can be
 * passed around as a no-argument function.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.MutableState

internal class DistribuirParejoAction(
    private val nivel: ComboNivelUiModel,
    private val tope: Double,
    private val cantidadesState: MutableState<Map<Long, Double>>,
) : () -> Unit {
    override fun invoke() {
        distribuirParejo(nivel, tope, cantidadesState)
    }
}
