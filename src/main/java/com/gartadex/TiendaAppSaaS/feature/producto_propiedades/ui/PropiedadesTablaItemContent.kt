/*
 * Builds one row of the property table for a lazy list, given a row index. It works out whether
 * the row is selected and focused, then hands the item and callbacks to PropiedadRowItem. The rows
 * share the foco state, so when one row writes its index there, the focus highlight moves to that
 * row on recomposition.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse

class PropiedadesTablaItemContent(
    private val items: List<PropiedadProductoResponse>,
    private val col: ColumnasPropiedad,
    private val selectedId: Long?,
    private val permisos: PropiedadFilaPermisos,
    private val ocupado: Boolean,
    private val foco: MutableState<Int>,
    private val onItemClick: (PropiedadProductoResponse) -> Unit,
    private val onEditar: (PropiedadProductoResponse) -> Unit,
    private val onDesactivar: (PropiedadProductoResponse) -> Unit,
    private val onReactivar: (PropiedadProductoResponse) -> Unit,
    private val onEliminarFisico: (PropiedadProductoResponse) -> Unit,
    private val focoTabla: FocusRequester
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // A null selectedId selects no row; with selectedId 5, only the row whose id is 5 is
        // selected.
        val selected = selectedId != null && item.id == selectedId
        // An index in foco outside the list's range highlights no row.
        val focused = index == foco.value
        // Each callback is bound to this row's item, so the row needs no lookup of its own.
        PropiedadRowItem(
            prop = item,
            col = col,
            selected = selected,
            focused = focused,
            permisos = permisos,
            ocupado = ocupado,
            onFocus = {
                foco.value = index
                // Focus may not be attachable yet; failures are ignored.
                runCatching { focoTabla.requestFocus() }
                onItemClick(item)
            },
            onEditar = { onEditar(item) },
            onDesactivar = { onDesactivar(item) },
            onReactivar = { onReactivar(item) },
            onEliminarFisico = { onEliminarFisico(item) }
        )
    }
}
