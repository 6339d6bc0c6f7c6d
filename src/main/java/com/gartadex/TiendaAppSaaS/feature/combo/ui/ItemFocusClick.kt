/*
 * Click handler for one combo row: it marks the row's index as focused, requests table focus, then
 * calls the click callback with the row's item.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse

internal class ItemFocusClick(
    private val i: Int,
    private val scope: LazyItemScope,
    private val onItemClick: (ComboListadoResponse) -> Unit,
    private val item: ComboListadoResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester
) : () -> Unit {
    override fun invoke() {
        // runCatching drops any failure from the focus request, so the callback still runs.
        foco.value = i; runCatching { focoTabla.requestFocus() }; onItemClick(item)
    }
}
