/*
 * Renders one row of the physical cash register table inside a lazy list. A row counts as selected
 * when its id equals selectedId, and as focused when its index equals the shared foco state.
 * Clicking a row writes its index into foco, requests focus on the table's FocusRequester and then
 * reports the item. The edit action passes the item to onEditar.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse

/**
 * Contenido de cada fila de la tabla de cajas físicas.
 */
internal class CajaItemContent(
    private val items: List<CajaFisicaListResponse>,
    private val col: ColumnasCaja,
    private val selectedId: Long?,
    private val puedeEditar: Boolean,
    private val foco: MutableState<Int>,
    private val onItemClick: (CajaFisicaListResponse) -> Unit,
    private val onEditar: (CajaFisicaListResponse) -> Unit,
    private val focoTabla: FocusRequester
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val caja = items[index]
        // A null selectedId leaves every row unselected.
        val isSelected = selectedId != null && caja.id == selectedId
        val isRowFoco = index == foco.value
        CajaRowItem(
            caja = caja,
            col = col,
            isSelected = isSelected,
            isRowFoco = isRowFoco,
            puedeEditar = puedeEditar,
            onClick = remember(foco, index, scope, onItemClick, caja) {
                {
                    // The index is stored before the callback runs, so the focus highlight moves
                    // to this row even if onItemClick changes other state.
                    foco.value = index
                    // runCatching swallows any failure of requestFocus, so onItemClick still runs.
                    runCatching { focoTabla.requestFocus() }
                    onItemClick(caja)
                }
            },
            onEditClick = remember(onEditar, caja) { { onEditar(caja) } }
        )
    }
}
