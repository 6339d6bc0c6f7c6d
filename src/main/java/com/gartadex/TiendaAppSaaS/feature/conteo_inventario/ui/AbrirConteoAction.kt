/*
 * Row tap action. It stores the row index in foco and asks focoTabla for focus, swallowing any
 * failure. Only then does it call onAbrir with that row's count.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse

internal class AbrirConteoAction(
    private val i: Int,
    private val thisItemsIndexed: LazyItemScope,
    private val onAbrir: (ConteoResumenResponse) -> Unit,
    private val item: ConteoResumenResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        foco.value = i
        // El foco puede fallar si el nodo aún no está adjunto; se ignora.
        with(thisItemsIndexed) { focoTabla.runCatching { requestFocus() } }
        onAbrir(item)
    }
}
