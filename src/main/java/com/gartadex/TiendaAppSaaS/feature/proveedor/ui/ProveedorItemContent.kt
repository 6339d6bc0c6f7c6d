/*
 * Draws one row of the selector list from shared state. The row counts as selected when its id
 * matches pendingId, and as focused when its position matches focusedIndex. A click writes both
 * values and then asks the requester for focus.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

/**
 * Render de un item de la lista del selector.
 */
class ProveedorItemContent(
    private val items: List<ProveedorSelectorResponse>,
    private val focusedIndex: MutableState<Int>,
    private val pendingId: MutableState<Long?>,
    private val requester: FocusRequester,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        val seleccionado = pendingId.value == p.id
        val enfocado = index == focusedIndex.value
        // The click updates focusedIndex and pendingId before calling requestFocus, so the row
        // stays focused and pending even if requestFocus throws and runCatching drops the
        // exception.
        ProveedorSelectorItem(
            p = p,
            seleccionado = seleccionado,
            enfocado = enfocado,
            onClick = {
                // Marca el item como enfocado y pendiente, y pide el foco.
                focusedIndex.value = index
                pendingId.value = p.id
                scope.runCatching { requester.requestFocus() }
            },
        )
    }
}
