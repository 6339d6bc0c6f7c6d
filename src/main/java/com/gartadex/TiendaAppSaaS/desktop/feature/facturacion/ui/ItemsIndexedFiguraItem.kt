/*
 * Renders one lazy grid entry as a figure tile, reading its quantity from the shared
 * cantidadesState map and marking it when its index equals figuraSelState. Both tile callbacks
 * first select this index and then write a new quantity into the map. Because this code reads that
 * state, the tile recomposes with the new value.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ItemsIndexedFiguraItem(
    private val items: List<Any?>,
    private val puedeSubir: Boolean,
    private val figuraSelState: MutableState<Int>,
    private val cantidadesState: MutableState<Map<Long, Double>>,
) {
    @Composable
    fun invoke(itemsIndexedScope: LazyGridItemScope, index: Int) {
        // Unchecked cast, so items must contain only ComboFiguraUiModel entries or this throws.
        val f = items[index] as ComboFiguraUiModel
        // A product missing from the map counts as 0.0.
        val cant = cantidadesState.value[f.productoId] ?: 0.0
        FiguraRepartoTile(
            figura = f,
            cantidad = cant,
            seleccionada = index == figuraSelState.value,
            puedeSubir = puedeSubir,
            onRestar = remember(figuraSelState, index, cantidadesState, f, cant) {
                FiguraRestarAction(index, f, cant, figuraSelState, cantidadesState)
            },
            onSumar = remember(figuraSelState, index, cantidadesState, f, cant) {
                FiguraSumarAction(index, f, cant, figuraSelState, cantidadesState)
            },
        )
    }
}
