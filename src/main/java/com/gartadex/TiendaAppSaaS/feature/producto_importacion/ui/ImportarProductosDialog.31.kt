package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ColumnaTabular
import com.gartadex.TiendaAppSaaS.ui.common.components.AppModal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSecondaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// This part of the ImportarProductosDialog file holds the column selector.
// Members used here or by this part's code, declared in other parts:
//   internal fun TarjetaColumna(indice: Int, encabezado: String, muestras: List<String>, uso: CampoImportacion?, elegida: Boolean, onClick: () -> Unit)
//   private fun LetraColumna(letra: String, marcada: Boolean)
//   HojaExcel, with ANCHO_MIN_CELDA and ANCHO_MAX_CELDA bounding the width a dragged column may take

/**
 * Selector de la columna del archivo que corresponde a un campo, en su propio diálogo apilado.
 */
@Composable
private fun SelectorColumna(
    state: ImportacionCatalogoUiState,
    campo: CampoImportacion,
    vm: ImportacionCatalogoViewModel,
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    val columna = state.columnaDe(campo)
    // A negative index means the field has no column; the button then shows "—" and no card below
    // is marked as chosen.
    val sinAsignar = columna < 0
    // Plain remember, so the modal closes again whenever this selector leaves the composition.
    var abierto by remember { mutableStateOf(false) }

    // Botón del campo. Fuera del diálogo apilado (no dentro de lambdas anidadas).
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // A fixed width keeps every field's button starting at the same x across rows; the
        // required asterisk is drawn over the label box's top-end corner.
        Box(Modifier.width(128.dp), contentAlignment = Alignment.CenterStart) {
            AppText(campo.titulo, color = cs.onSurface, style = ty.bodySmall, maxLines = 1)
            if (state.esRequerido(campo)) {
                AppText(
                    "*", color = cs.error, style = ty.bodySmall,
                    modifier = Modifier.align(Alignment.TopEnd),
                )
            }
        }
        AppSecondaryButton(
            onClick = { abierto = true },
            text = if (sinAsignar) "—" else "Col ${ColumnaTabular.letra(columna)}",
            modifier = Modifier.weight(1f),
        )
    }

    // Modal apilado con la grilla de columnas del archivo.
    AppModal(
        expanded = abierto,
        onDismiss = { abierto = false },
        title = "¿Qué columna de tu archivo es \"${campo.titulo}\"?",
        dismissLabel = "Listo",
        onConfirm = { abierto = false },
        widthFraction = 0.35f,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    "¿Qué columna de tu archivo es ${campo.titulo}?",
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.titleSmall,
                    modifier = Modifier.weight(1f),
                )
                // Sólo un campo opcional ya asignado puede quedar sin columna.
                if (columna >= 0 && !state.esRequerido(campo)) {
                    AppTextButton(
                        onClick = {
                            vm.alternarMapeoCampo(
                                campo,
                                ColumnaTabular.SIN_ASIGNAR
                            )
                            abierto = false
                        },
                    ) {
                        AppText("Desvincular")
                    }
                }
            }
            // The max height gives the lazy grid a bounded size inside the modal; it scrolls past
            // 360dp. Adaptive(160.dp) fits as many columns of at least 160dp as the width allows.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                modifier = Modifier.heightIn(max = 360.dp),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // One card per header. The same index selects the header, its samples and its
                // current use, so those lists must line up with encabezados.
                items(state.encabezados.size) { indice ->
                    TarjetaColumna(
                        indice = indice,
                        encabezado = state.encabezados[indice],
                        muestras = state.muestrasDe(indice),
                        uso = state.usoDe(indice),
                        elegida = indice == columna,
                        onClick = {
                            vm.alternarMapeoCampo(
                                campo,
                                indice
                            )
                            abierto = false
                        },
                    )
                }
            }
        }
    }
}
