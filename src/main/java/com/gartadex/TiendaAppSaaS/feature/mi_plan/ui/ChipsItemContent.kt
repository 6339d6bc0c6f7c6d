package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.EstadoFactura
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Contenido de cada chip de filtro: marca como seleccionado el que coincide con el filtro
 * de [state] y al pulsarlo cambia el filtro en [vm].
 */
private class ChipsItemContent(
    private val items: List<Any?>,
    private val state: MiFacturasUiState,
    private val vm: MiFacturasViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(receiver: LazyItemScope, index: Int) {
        // A non-Pair item throws ClassCastException here. Generics are erased, so a Pair with the
        // wrong element types fails later, when its parts are used.
        val par = items[index] as Pair<EstadoFactura?, String>
        val filtro = par.first
        val etiqueta = par.second
        AppFilterChip(
            selected = state.filtro == filtro,
            onClick = { vm.cambiarFiltro(filtro) },
            label = {
            AppText(etiqueta, maxLines = 1)
        })
    }
}
