/*
 * Builds one row of the proveedores lazy table for a given index by handing the item at that index
 * to ProveedorRowItem, along with the shared columns, today's date and the edit permission. The
 * stored callbacks receive that same item on click or edit.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse
import kotlinx.datetime.LocalDate

class ProveedoresTablaItemContent(
    private val items: List<ProveedorResumenResponse>,
    private val col: ColumnasProveedor,
    private val hoy: LocalDate,
    private val selectedId: Long?,
    private val puedeEditar: Boolean,
    private val foco: MutableState<Int>,
    private val onItemClick: (ProveedorResumenResponse) -> Unit,
    private val onEditar: (ProveedorResumenResponse) -> Unit,
    private val focoTabla: FocusRequester
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        val item = this.items[i]
        // A row counts as selected only when selectedId is non-null and equals the item id. It
        // shows keyboard focus when i matches foco, which a click updates before requesting table
        // focus, so focus follows the pointer.
        ProveedorRowItem(
            proveedor = item,
            columnas = this.col,
            hoy = this.hoy,
            esSeleccionado = selectedId?.let { item.id == it } ?: false,
            esFocoTeclado = i == this.foco.value,
            puedeEditar = this.puedeEditar,
            onClick = {
                // Mueve el foco de teclado a la fila pulsada antes de notificar el clic
                this.foco.value = i
                runCatching { this.focoTabla.requestFocus() }
                this.onItemClick.invoke(item)
            },
            onEditar = { this.onEditar.invoke(item) }
        )
    }
}
