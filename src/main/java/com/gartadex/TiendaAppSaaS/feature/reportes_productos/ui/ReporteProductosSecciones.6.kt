package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

// Draws the ranking list: one row per item, each row followed by a divider except the last one.
@Composable
private fun RankingLista(items: List<RankItem>, onProductoClick: (Long) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        items.forEachIndexed { index, item ->
            RankFila(item = item, onClick = { onProductoClick(item.productoId) })
            // lastIndex is size minus one, so three items get dividers after rows 0 and 1, and a
            // single item gets none.
            if (index < items.lastIndex) AppDivider()
        }
    }
}
