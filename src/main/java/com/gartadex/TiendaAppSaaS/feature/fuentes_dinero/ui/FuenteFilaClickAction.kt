/*
 * Handles a click on one table row by recording its index as the focused row, asking the table's
 * FocusRequester for focus, and then passing the item to the click callback.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteFilaClickAction(
    private val i: Int,
    private val itemScope: LazyItemScope,
    private val onItemClick: (FuenteDineroComboResponse) -> Unit,
    private val item: FuenteDineroComboResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        // The row compares its index with foco.value, so this moves the focus mark to it.
        foco.value = i
        // Focus failures are ignored so the click is still delivered
        itemScope.runCatching { focoTabla.requestFocus() }
        onItemClick(item)
    }
}
