/*
 * Draws one lazy-list row of money sources: it looks up the item by index, works out whether the
 * row is selected, focused and showing balances, and passes these with a click handler to
 * FilaFuente.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteSelectorItemContent(
    private val items: List<FuenteDineroComboResponse>,
    private val selectedId: Long?,
    private val foco: MutableState<Int>,
    private val onSelect: (FuenteDineroComboResponse) -> Unit,
    private val saldosVisibles: MutableState<Boolean>
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val fuente = items[index]
        // A null selectedId marks no row as selected.
        val seleccionada = selectedId != null && fuente.id == selectedId
        val enFoco = index == foco.value
        // Reading these states here recomposes the row when they change.
        val visible = saldosVisibles.value

        // Reused across recompositions until foco, index, onSelect or fuente changes.
        val itemKey : () -> Unit = remember(foco, index, onSelect, fuente) {
            FuenteSelectorItemClick(index, foco, onSelect, fuente)
        }

        FilaFuente(
            fuente,
            seleccionada,
            enFoco,
            visible,
            itemKey
        )
    }

}
