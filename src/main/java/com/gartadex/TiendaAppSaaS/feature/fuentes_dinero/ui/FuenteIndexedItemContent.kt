/*
 * Draws the row at one index of a lazy list of money sources. It reads the item and derives its
 * selected, focused and processing flags from selectedId, foco and cambiandoEstadoId. It then
 * passes FuenteRowItem remembered action objects that each give the item to one callback. The foco
 * state is shared: FuenteFilaClickAction writes the clicked index into it, and each row reads it
 * here, so a click moves the focus mark to the clicked row on the next composition.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteIndexedItemContent(
    private val items: List<FuenteDineroComboResponse>,
    private val col: ColumnasFuente,
    private val selectedId: Long?,
    private val permisos: FuenteFilaPermisos,
    private val cambiandoEstadoId: Long?,
    private val foco: MutableState<Int>,
    private val onItemClick: (FuenteDineroComboResponse) -> Unit,
    private val onEditar: (FuenteDineroComboResponse) -> Unit,
    private val onActivar: (FuenteDineroComboResponse) -> Unit,
    private val onDesactivar: (FuenteDineroComboResponse) -> Unit,
    private val onCrearCajaFisica: (FuenteDineroComboResponse) -> Unit,
    private val focoTabla: FocusRequester,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws. For example, with selectedId 7 and foco.value 2, only the
        // item whose id is 7 is selected, and only the row at index 2 is focused.
        val item = items[index]
        // A null selectedId selects no row; only the row whose id matches cambiandoEstadoId is
        // marked as processing.
        FuenteRowItem(
            item = item,
            col = col,
            selected = selectedId != null && item.id == selectedId,
            foco = index == foco.value,
            permisos = permisos,
            procesando = cambiandoEstadoId != null && item.id == cambiandoEstadoId,
            onClick = remember(foco, index, itemScope, onItemClick, item) {
                // This is remembered on foco, index, itemScope, onItemClick and item, so the click
                // action is rebuilt only when one of those changes.
                FuenteFilaClickAction(
                    i = index,
                    itemScope = itemScope,
                    onItemClick = onItemClick,
                    item = item,
                    foco = foco,
                    focoTabla = focoTabla,
                )
            },
            onEditar = remember(onEditar, item) { FuenteEditarAction(onEditar, item) },
            onActivar = remember(onActivar, item) { FuenteActivarAction(onActivar, item) },
            onDesactivar = remember(onDesactivar, item) { FuenteDesactivarAction(onDesactivar, item) },
            onCrearCajaFisica = remember(onCrearCajaFisica, item) {
                // Each action is keyed on its callback and item, so it is rebuilt when either of
                // them changes.
                FuenteCrearCajaFisicaAction(onCrearCajaFisica, item)
            },
        )
    }
}
