package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse

/** Contenido de cada fila de la tabla de bodegas. */
class BodegaItemContent(
    private val items: List<BodegaResumenResponse>,
    private val col: ColumnasBodega,
    private val selectedId: Long?,
    private val foco: MutableState<Int>,
    private val onItemClick: (BodegaResumenResponse) -> Unit,
    private val focoTabla: FocusRequester,
) {
    /**
     * Selection needs a non-null selectedId equal to item.id; focus compares the row index with
     * foco.value, so it follows position, not id.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, it: Int) {
        val item = items[it]
        // A failing requestFocus is caught by runCatching, so onItemClick still runs.
        BodegaRowItem(
            item = item,
            col = col,
            isSelected = selectedId != null && item.id == selectedId,
            isFocused = it == foco.value,
            // Fija el foco en esta fila y en la tabla antes de notificar el clic.
            onClick = {
                foco.value = it
                runCatching { focoTabla.requestFocus() }
                onItemClick(item)
            },
        )
    }
}
