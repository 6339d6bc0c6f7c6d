package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import kotlinx.datetime.LocalDate

// Builds the lazy list content: a sticky header per date group and one focusable row per sale.
private fun LazyListScope.ventasTablaContent(
    entradas: List<EntradaTabla>,
    hoy: LocalDate,
    col: ColumnasVenta,
    selectedId: Long?,
    busquedaActiva: Boolean,
    foco: MutableState<Int>,
    onItemClick: (VentaResumenResponse) -> Unit,
    focoTabla: FocusRequester,
) {
    // The "d-" prefix keeps header keys apart from row keys, which are sale ids.
    entradas.forEach { e ->
        when (e) {
            is EntradaTabla.Separador -> stickyHeader(key = "d-${e.fecha}") {
                VentaDateSeparator(labelFechaGrupo(e.fecha, hoy), e.primero)
            }
            is EntradaTabla.Fila -> item(key = e.item.id) {
                // Click = clic del mouse -> mueve el foco a la fila y lo pide para la tabla.
                val onClick = remember(foco, e, this, onItemClick) {
                    {
                        // Focus moves first, so keyboard navigation resumes from the clicked row.
                        foco.value = e.indice
                        // A failed focus request, such as an unattached requester, is swallowed so
                        // the click still reaches onItemClick.
                        runCatching { focoTabla.requestFocus() }
                        onItemClick(e.item)
                    }
                }
                // Selection and focus are tracked separately; a null selectedId marks no row
                // selected.
                VentaRowItem(
                    item = e.item,
                    col = col,
                    selected = selectedId != null && e.item.id == selectedId,
                    focused = e.indice == foco.value,
                    busquedaActiva = busquedaActiva,
                    onClick = onClick,
                )
            }
        }
    }
}
