/*
 * Draws one lazy-list entry: the item at the index is cast to a segment, marked selected when its
 * id matches state.selected, given remembered callbacks bound to it, and passed to SegmentoFila,
 * with a divider after it unless it is the last filtered entry.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

internal class SegmentoItemContent(
    private val items: List<Any?>,
    private val state: SegmentoUbicacionUiState,
    private val permisos: SegmentoPermisos,
    private val acciones: SegmentoAcciones,
    private val filtrados: List<SegmentoUbicacionComboResponse>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val seg = items[index] as SegmentoUbicacionComboResponse
        val isSelected = state.selected?.let { seg.id == it.id } ?: false
        val seleccionar = remember(acciones, seg) { SeleccionarSegmento(acciones, seg) }
        val abrirEditar = remember(acciones, seg) { AbrirEditarSegmento(acciones, seg) }
        val pedirDesactivar = remember(acciones, seg) { PedirDesactivarSegmento(acciones, seg) }
        SegmentoFila(
            seg,
            isSelected,
            permisos,
            seleccionar,
            abrirEditar,
            pedirDesactivar
        )
        // With three filtered segments, lastIndex is 2, so indices 0 and 1 get a divider and 2
        // does not.
        if (index < filtrados.lastIndex) {
            AppDivider()
        }
    }
}
