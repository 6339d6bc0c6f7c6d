/*
 * Renders one quotation row per list index for a lazy table. The row is marked selected when its
 * id matches selectedId, and focused when its index equals the shared focoState. A click stores
 * that index in focoState, requests focus for the table while swallowing any exception, then
 * passes the item to onItemClick.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse

import kotlinx.datetime.LocalDate

/** Contenido de cada fila para LazyColumn itemsIndexed. */
internal class CotizacionesTablaItemContent(
    private val items: List<*>,
    private val col: ColumnasCotizacion,
    private val hoy: LocalDate,
    private val selectedId: Long?,
    private val focoState: MutableState<Int>,
    private val onItemClick: (CotizacionResumenResponse) -> Unit,
    private val focoTabla: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element must be a non-null CotizacionResumenResponse, otherwise this throws.
        val item = items[index]!! as CotizacionResumenResponse
        // With selectedId 7, only the row whose id is 7 is selected; a null selectedId selects no
        // row.
        CotizacionRowItem(
            item = item,
            col = col,
            hoy = hoy,
            isSelected = selectedId != null && item.id == selectedId,
            isFocusFila = index == focoState.value,
            onClick = {
                focoState.value = index
                scope.runCatching { focoTabla.requestFocus() }
                onItemClick(item)
            },
        )
    }
}
