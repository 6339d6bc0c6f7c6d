/*
 * Renders one row of the counts list. It casts the row's entry to ConteoResumenResponse and wraps
 * the open, info and register handlers in remembered callback objects. It then tells ConteoRowItem
 * whether the row is the selected count and whether its index equals the focused index held in
 * foco.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse

internal class ConteoItemContent(
    private val items: List<Any?>,
    private val col: ColumnasConteo,
    private val selectedId: Long?,
    private val puedeVerInfo: Boolean,
    private val puedeRegistrar: Boolean,
    private val foco: MutableState<Int>,
    private val onAbrir: (ConteoResumenResponse) -> Unit,
    private val onInfo: (ConteoResumenResponse) -> Unit,
    private val onRegistrar: (ConteoResumenResponse) -> Unit,
    private val focoTabla: FocusRequester,
) {
    @Composable
    operator fun invoke(
        thisItems: LazyItemScope,
        it: Int,
    ) {
        // Every entry in items must be a ConteoResumenResponse; any other type fails this cast.
        val item = items[it] as ConteoResumenResponse
        // Remembered with its inputs as keys, so recomposition reuses the same callback object
        // until the index, item, handler, scope or focus holder changes.
        val abrir = remember(foco, it, thisItems, onAbrir, item) {
            AbrirConteoAction(
                i = it,
                thisItemsIndexed = thisItems,
                onAbrir = onAbrir,
                item = item,
                foco = foco,
                focoTabla = focoTabla
            )
        }
        val info = remember(onInfo, item) { InfoConteoAction(onInfo = onInfo, item = item) }
        val registrar = remember(onRegistrar, item) { RegistrarConteoAction(onRegistrar = onRegistrar, item = item) }
        ConteoRowItem(
            item,
            col,
            selectedId != null && item.id == selectedId,
            it == foco.value,
            puedeVerInfo,
            puedeRegistrar,
            abrir,
            info,
            registrar,
        )
    }

}
