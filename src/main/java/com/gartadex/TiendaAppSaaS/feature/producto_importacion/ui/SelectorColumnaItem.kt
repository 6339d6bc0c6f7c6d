/*
 * Renders one card of the column-mapping grid. It holds the column headers, the UI state, the
 * target field, the selected column index, the view model and the shared `abierto` state. Each
 * call for a grid index reads that column's header, its samples (requested with a limit of 3) and
 * its assignment for `campo`, then passes them to `TarjetaColumna`.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion

/**
 * Item de columna en la grilla de mapeo: tarjeta con el encabezado de la columna,
 * algunas muestras de datos y el campo al que está asignada.
 */
class SelectorColumnaItem(
    private val items: List<String>,
    private val state: ImportacionCatalogoUiState,
    private val campo: CampoImportacion,
    private val columna: Int,
    private val vm: ImportacionCatalogoViewModel,
    private val abierto: MutableState<CampoImportacion?>,
) {
    @Composable
    operator fun invoke(lazyGridItemScope: LazyGridItemScope, index: Int) {
        val encabezado = items[index]
        val muestras = state.muestras(index, 3)
        val campoAsignado = state.usoDe(index, campo)
        // Only the card whose index equals `columna` is marked selected; for example, `columna` 2
        // highlights the third card.
        val seleccionada = index == columna
        // Recomposition reuses the action while the view model, field and index stay the same;
        // `abierto` is not a key.
        val onSelecciona = remember(vm, campo, index) {
            SeleccionColumnaAccion(vm, campo, index, abierto)
        }
        TarjetaColumna(
            index = index,
            encabezado = encabezado,
            muestras = muestras,
            campoAsignado = campoAsignado,
            seleccionada = seleccionada,
            onSelecciona = onSelecciona,
        )
    }
}
