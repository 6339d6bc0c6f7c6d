/*
 * Row click handler that stores the row index in the shared focus state, then passes the row's
 * item on.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteSelectorItemClick(
    private val index: Int,
    private val foco: MutableState<Int>,
    private val onSelect: (FuenteDineroComboResponse) -> Unit,
    private val fuente: FuenteDineroComboResponse
) : () -> Unit {
    override fun invoke() {
        // Focus is updated before onSelect runs.
        foco.value = index
        onSelect(fuente)
    }

}
