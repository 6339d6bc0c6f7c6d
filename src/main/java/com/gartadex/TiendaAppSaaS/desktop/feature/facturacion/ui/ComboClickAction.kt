/*
 * Zero-argument click callback that forwards its stored index and combo to onCombo.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

internal class ComboClickAction(
    private val onCombo: (Int, ComboUiModel) -> Unit,
    private val index: Int,
    private val combo: ComboUiModel,
) : Function0<Unit> {
    override fun invoke() {
        onCombo(index, combo)
    }
}
