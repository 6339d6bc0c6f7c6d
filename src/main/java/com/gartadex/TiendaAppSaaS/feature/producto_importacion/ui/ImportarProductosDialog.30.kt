package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun recomposePropositoArchivo(state: ImportacionCatalogoUiState, vm: ImportacionCatalogoViewModel) {
    PropositoArchivo(state, vm)
}

@Composable
private fun opcionModoContent(
    elegida: Boolean,
    titulo: String,
    cs: ColorScheme,
    descripcion: String,
    selectableCard: ColumnScope
) {
    Row(
        Modifier.padding(Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // Passing a null onClick leaves the radio button as a display of `elegida` alone.
        AppRadioButton(elegida, null, modifier = Modifier.size(20.dp))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(titulo, style = AppTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            AppText(
                descripcion, style = AppTheme.typography.bodySmall,
                color = if (elegida) cs.onPrimaryContainer.copy(alpha = 0.8f) else cs.onSurfaceVariant
            )
        }
    }
}

@Composable
private fun recomposeOpcionModo(titulo: String, descripcion: String, elegida: Boolean, onClick: () -> Unit) {
    OpcionModo(titulo, descripcion, elegida, onClick)
}

private fun sinColumnaAsignada(
    vm: ImportacionCatalogoViewModel,
    campo: CampoImportacion,
    abierto: MutableState<Boolean>
) {
    // -1 never equals an item index (those start at 0), so after this no chip shows as selected.
    abierto.value = false; vm.asignarColumna(campo, -1)
}

private fun selectorColumnaItems(
    state: ImportacionCatalogoUiState,
    campo: CampoImportacion,
    columna: Int,
    vm: ImportacionCatalogoViewModel,
    abierto: MutableState<Boolean>,
    lazyGrid: LazyGridScope
) {
    lazyGrid.itemsIndexed(state.encabezados) { i, encabezado ->
        val fila = state.filasDescargadas
        // Samples rows 1 to 3 only, so row 0 is never shown as a sample. Rows that are missing or
        // too short for column i are dropped, and the rest are joined with " · ". For example,
        // rows [["A"], ["x","y"], ["z"]] at i = 1 give "y". The result is remembered per rows list
        // and column index.
        val muestra = remember(fila, i) { (1..3).mapNotNull { fila.getOrNull(it)?.getOrNull(i) }.joinToString(" · ") }
        // The selector closes before the column is assigned, whichever chip is tapped.
        AppFilterChip({ abierto.value = false; vm.asignarColumna(campo, i) }, selected = columna == i, label = {
            // Encabezado (grande, peso semibold) + muestra de valores (pequena, atenuada).
            Column(Modifier.padding(vertical = Dimens.SpaceXSmall), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                AppText(
                    "${excelColumn(i)} · $encabezado",
                    style = AppTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
                // When no sampled row reaches this column, the chip shows only the header line.
                if (muestra.isNotEmpty()) {
                    AppText(
                        muestra,
                        style = AppTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1
                    )
                }
            }
        })
    }
}
