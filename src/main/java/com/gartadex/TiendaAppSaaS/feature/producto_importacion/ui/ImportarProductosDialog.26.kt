package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

private fun setPasoArchivoMenu(menu: MutableState<Boolean>,v: Boolean) {
    menu.value = v
}
private fun filaEncabezadosTexto(texto: MutableState<String>) = texto.value
private fun setFilaEncabezadosTexto(texto: MutableState<String>,v: String) {
    texto.value = v
}
private fun selectorColumnaAbierto(abierto: MutableState<Boolean>) = abierto.value
fun setSelectorColumnaAbierto(abierto: MutableState<Boolean>,v: Boolean) {
    abierto.value = v
}

/**
 * Draws row r of the preview grid. When r equals state.filaEncabezados it is the header row, which
 * is never marked as a match and gets its own colours.
 */
@Composable
fun FilaCeldas(state: ImportacionCatalogoUiState,separacion: Dp,columnas: List<Int>,
               campoDe: Map<Int, CampoImportacion>,coincidencias: Set<Long>, cs: ColorScheme,
               actual: Pair<Int, Int>,marcarCampos: Boolean, anchos: SnapshotStateMap<Int, Dp>,
               anchoCelda: Dp, ty: Typography, r: Int) {
    val esEncabezado = r == state.filaEncabezados
    Row(horizontalArrangement = Arrangement.spacedBy(separacion)
    ,verticalAlignment = Alignment.Top){
        columnas.forEach{
            c ->
            // La columna -1 es la del precio calculado
            val precio = c == -1
            // Columns with no mapped field are dimmed, but only while marcarCampos is on. The
            // price column always counts as used.
            val usada = c in campoDe || precio
            val enBasesd = !esEncabezado && claveCelda(r, c) in coincidencias
            // The order of branches matters. Header colouring wins, then the current match
            // (actual) gets a stronger accent than the other matches.
            val fondo = when {
                esEncabezado -> getSuccessGreenContainer(cs)
                enBasesd && actual == (r to c) -> getWarningAccent(cs).copy(alpha = 0.45f)
                enBasesd -> getWarningContainer(cs)
                else -> cs.surface
            }
            // Header cells of the price column show a fixed label. Data rows show the computed
            // price, or an empty string when it is null.
            val texto =
                if (!precio) state.celda(r, c).texto
                else if (esEncabezado) "Precio calculado" else state.precioCalculado(r) ?: ""
            Column(
                modifier =Modifier
                    .width(anchoDe(anchos, anchoCelda, c)).height(altoDe(
                        state, marcarCampos, r))
                    .background(fondo).padding(horizontal = Dimens.spaceMedium),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // Numeric cells and prices are right-aligned everywhere except the header row.
                AppText(
                    text = texto,
                    style = ty.bodySmall,
                    fontWeight = if (esEncabezado) FontWeight.SemiBold else null,
                    color = if (esEncabezado) cs.onSurface else
                        if (marcarCampos && !usada) cs.onSurfaceVariant.copy(alpha = 0.6f)
                        else cs.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = if (!esEncabezado && (precio || state.celda(r, c).numero))
                        TextAlign.End else null
                )
                if (esEncabezado && marcarCampos) {
                    // Unmapped columns give a null title, so they get no second line.
                    val etiqueta = if (precio) CampoImportacion.PRECIO.titulo else campoDe[c]?.titulo
                    etiqueta?.let {
                        AppText(
                            text = it,
                            style = ty.labelSmall,
                            color = getSuccessGreen(cs),
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,)
                    }
                }
        }
    }
}}

/**
 * The header row grows from 30 dp to 44 dp only when it shows the field label under the text.
 */
private fun altoDe(state: ImportacionCatalogoUiState, marcarCampos: Boolean, r: Int) = if (r == state.filaEncabezados && marcarCampos) 44.dp else 30.dp

/**
 * A width stored for a column overrides the default anchoCelda.
 */
fun anchoDe(anchos: SnapshotStateMap<Int, Dp>,anchoCelda: Dp, c: Int) = anchos[c] ?: anchoCelda
