package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.letraColumna
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Paso de columnas: a la izquierda, un panel con el propósito del archivo, las tarjetas de campos
 * y el aviso de columnas ignoradas; a la derecha, la vista previa con el buscador y la hoja.
 */
@Composable
private fun PasoColumnas(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    buscarHoja: FocusRequester,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge + Dimens.spaceSmall),
    ) {
        // Panel fijo y AMPLIO (scrollable verticalmente) con el mapeo; el resto se reparte.
        Column(
            modifier = Modifier
                .width(400.dp)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            PropositoArchivo(state = state, vm = vm)
            state.camposDelModo.forEach { campo -> CampoTarjeta(state, campo, vm) }

            // Aviso de columnas de la planilla que no se usan (quedan ignoradas).
            val usadas = state.camposUsados.map { state.columnaDe(it) }.toSet()
            // Columns are listed by position from 0 up to columnas, so a negative index from
            // columnaDe never marks anything as used. A blank header falls back to the column
            // letter. Assumes encabezados has an entry for every index below columnas.
            val ignoradas = (0 until state.columnas).filter { it !in usadas }.map { col ->
                state.encabezados[col].ifBlank { letraColumna(col) }
            }
            // With no ignored columns, a fixed message replaces the empty list.
            AppText(
                text = if (ignoradas.isEmpty()) "Se usan todas las columnas."
                else "Se ignoran: ${ignoradas.joinToString(", ")}",
                modifier = Modifier.padding(horizontal = Dimens.spaceSmall, vertical = Dimens.spaceSmall),
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // La hoja ocupa el resto.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // The weight pushes the search box to the right edge of the row.
                Column(modifier = Modifier.weight(1f)) {
                    AppText("Vista previa", color = cs.onSurface, style = ty.titleSmall, fontWeight = FontWeight.SemiBold)
                    // Negative column indices are dropped, and the set counts a column once even
                    // when several fields point to it. For example, fields mapped to 2, 2 and -1
                    // give "1 de N".
                    val usadas = state.camposUsados.map { state.columnaDe(it) }.filter { it >= 0 }.toSet().size
                    AppText("$usadas de ${state.columnas} columnas en uso", color = cs.onSurfaceVariant, style = ty.labelMedium)
                }
                BuscarEnHoja(state = state, vm = vm, foco = buscarHoja)
            }
            // The weight lets the sheet fill the height left below the header row.
            HojaExcel(
                state = state,
                filaEncabezados = state.filaEncabezados,
                modifier = Modifier.weight(1f),
                resaltarEncabezados = true,
                resaltadas = state.resaltadasHoja,
                coincidenciaActual = state.coincidenciaActual,
            )
        }
    }
}
