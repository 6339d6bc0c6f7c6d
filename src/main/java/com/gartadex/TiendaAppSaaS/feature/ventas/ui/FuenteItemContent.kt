/*
 * Renders one selectable payment source row of a lazy list from a row index.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse

class FuenteItemContent(
    private val items: List<FuenteCobroItemResponse>,
    private val seleccionada: FuenteCobroItemResponse?,
    private val onSelect: (FuenteCobroItemResponse) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val fuente = items[index]
        // A row counts as selected when its stableKey equals the selection's. A null seleccionada
        // selects no row.
        FuenteAbonoItem(
            fuente = fuente,
            selected = seleccionada?.stableKey == fuente.stableKey,
            onClick = { onSelect(fuente) }
        )
    }
}
