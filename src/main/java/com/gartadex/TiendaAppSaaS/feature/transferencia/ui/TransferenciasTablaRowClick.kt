/*
 * Handles a tap on a table row. It moves the shared focus index to this row, asks the table's
 * requester for focus, then hands the item to onItemClick.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaResumenResponse

internal class TransferenciasTablaRowClick(
    private val index: Int,
    private val scope: LazyItemScope,
    private val onItemClick: (TransferenciaResumenResponse) -> Unit,
    private val item: TransferenciaResumenResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester
) : () -> Unit {
    override fun invoke() {
        // This is set first, so the focused flag moves to this row before the click handler runs.
        foco.value = index
        // Focus request failures are ignored so the click still goes through
        scope.runCatching {
            focoTabla.requestFocus()
        }
        // This runs last, so the handler sees foco already set to this row's index.
        onItemClick(item)
    }
}
