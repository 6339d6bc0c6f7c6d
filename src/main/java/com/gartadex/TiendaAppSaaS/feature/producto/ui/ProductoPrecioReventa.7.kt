package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Row of margin filter chips; the chip whose percentage matches the whole part of the selection is marked.
@Composable
private fun ChipsMargen(opciones: List<Int>, seleccion: Double, onMargen: (Double) -> Unit) {
    FlowRow {
        opciones.forEach { m ->
            val selected = seleccion.toInt() == m
            // Click lambda is keyed on onMargen and m, staying stable across recompositions.
            AppFilterChip(
                selected = selected,
                onClick = remember(onMargen, m) { { onMargen(m.toDouble()) } },
                label = { AppText("$m%") },
            )
        }
    }
}
