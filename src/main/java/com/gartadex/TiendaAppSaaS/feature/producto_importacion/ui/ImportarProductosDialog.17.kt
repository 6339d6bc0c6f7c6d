package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen

private val ANCHO_NUMERO = 48.dp

/** Clave estable de una celda (fila, columna) para señalar las coincidencias por celda. */
fun claveCelda(fila: Int, columna: Int): Long = (fila.toLong() shl 20) or columna.toLong()

/**
 * Hoja estilo Excel: grilla de la hoja leída a partir de la fila [desde], con los números de
 * fila a la izquierda.
 * Con [marcarCampos], cada columna toma su campo de [ImportacionCatalogoUiState.columnaDe] y
 * marca su encabezado.
 * [coincidencias] resalta las celdas que guardan el texto buscado (clave [claveCelda]); [actual]
 * es la coincidencia en foco (fila, columna).
 */
@Composable
private fun HojaExcel(
    state: ImportacionCatalogoUiState,
    desde: Int,
    modifier: Modifier = Modifier,
    marcarCampos: Boolean = false,
    /** Muestra todas las filas, incluidas las vacías. */
    todasLasFilas: Boolean = false,
    coincidencias: Set<Long> = emptySet(),
    actual: Pair<Int, Int>? = null,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // associateBy keeps the last field when two fields map to the same column.
    val campoDe =
        if (marcarCampos) state.camposUsados.associateBy { state.columnaDe(it) } else emptyMap()
    // Filas a pintar: el encabezado siempre; el resto, las que tienen datos. Con
    // [todasLasFilas] también las vacías.
    val filas = (desde until state.filas.size).filter { r ->
        r == state.filaEncabezados || todasLasFilas || state.filas[r].any { it.texto.isNotEmpty() }
    }
    // La columna virtual de precio (índice -1) solo se pinta si el precio calculado es válido.
    val virtual = marcarCampos && state.precioCalculable && state.precioCalc.valido
    // The virtual price column goes last with index -1. getOrNull(-1) returns null, so its header
    // and cells show empty text.
    val columnas = (0 until state.columnas).toList() + (if (virtual) listOf(-1) else emptyList())
    val separacion = 1.dp
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHighest),
    ) {
        // Ancho mínimo = el disponible menos la separación a cada lado.
        val minAncho = (maxWidth - separacion * 2).coerceAtLeast(0.dp)
        // The column is pinned to the available width. Wider content is reached through the
        // horizontal scrolls inside it.
        Column(
            modifier = Modifier
                .width(minAncho)
                .verticalScroll(rememberScrollState()),
        ) {
            Row {
                EsquinaHoja(modifier = Modifier.width(ANCHO_NUMERO).height(28.dp))
                // The header and the body each hold their own horizontal scroll state.
                Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                    columnas.forEachIndexed { col, real ->
                        if (col > 0) Spacer(Modifier.width(separacion))
                        // Both lookups use getOrNull, so a header row index that is out of range,
                        // or a short header row, gives an empty title instead of throwing.
                        EncabezadoHoja(
                            texto = state.filas.getOrNull(state.filaEncabezados)?.getOrNull(real)?.texto.orEmpty(),
                            marcado = campoDe[real] != null,
                            barraAbajo = true,
                            modifier = Modifier.width(120.dp).height(28.dp),
                            acento = cs.primary,
                        )
                    }
                }
            }
            Column(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                filas.forEach { r ->
                    // Bajo la fila de encabezados el separador es más grueso.
                    val grosor = if (r == state.filaEncabezados) separacion * 2 else separacion
                    // A stroke is centred on its path, so the line sits half its width above the
                    // bottom edge to stay inside the row.
                    Row(modifier = Modifier.drawBehind {
                        drawLine(
                            cs.outlineVariant,
                            Offset(0f, size.height - grosor.toPx() / 2f),
                            Offset(size.width, size.height - grosor.toPx() / 2f),
                            strokeWidth = grosor.toPx(),
                        )
                    }) {
                        NumeroFila(r, esEncabezado = r == state.filaEncabezados, conCampos = marcarCampos)
                        // A spacer goes only before the second and later cells, so n columns get n
                        // - 1 gaps, matching the header.
                        columnas.forEachIndexed { col, real ->
                            if (col > 0) Spacer(Modifier.width(separacion))
                            // Row sits above bit 20 and column below it, so keys stay distinct
                            // while columns stay below 2^20. For example, row 3 and column 5 give
                            // 3 × 1048576 + 5 = 3145733.
                            val clave = claveCelda(r, real)
                            val resaltada = clave in coincidencias
                            // La coincidencia en foco pasa a primario; las demás, a tonal.
                            val color = when {
                                // The focused cell is checked first, so it keeps the primary tone
                                // even when it is also in the match set.
                                actual == Pair(r, real) -> cs.primaryContainer
                                resaltada -> cs.secondaryContainer
                                else -> Color.Transparent
                            }
                            Box(
                                modifier = Modifier
                                    .width(120.dp)
                                    .height(30.dp)
                                    .background(color)
                                    .padding(horizontal = 8.dp),
                                contentAlignment = Alignment.CenterStart,
                            ) {
                                // r always comes from the filtered range below state.filas.size,
                                // so only the column lookup can run past a short row.
                                Text(
                                    text = state.filas[r].getOrNull(real)?.texto.orEmpty(),
                                    style = ty.bodyMedium,
                                    fontWeight = if (campoDe[real] != null && r == state.filaEncabezados)
                                        FontWeight.SemiBold else FontWeight.Normal,
                                    color = if (resaltada) cs.onSecondaryContainer else ty.bodyMedium.color,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Esquina superior izquierda de la hoja: el típico triángulo de selección de Excel. */
@Composable
private fun EsquinaHoja(modifier: Modifier) {
    val cs = AppTheme.colorScheme
    val triangulo = cs.onSurfaceVariant.copy(alpha = 0.35f)
    // The caller's height comes first in the chain and wins. The 24.dp only applies when the
    // caller sets no height.
    Box(
        modifier = modifier.height(24.dp).background(cs.surfaceContainerHigh).drawBehind {
            val w = size.width
            val h = size.height
            drawLine(triangulo, Offset(0f, h / 2f), Offset(w / 2f, 0f), strokeWidth = 1.dp.toPx())
            drawLine(triangulo, Offset(0f, h), Offset(w, 0f), strokeWidth = 1.dp.toPx())
        },
    )
}

/** Número de fila (en base 1). El encabezado resalta en verde; con campos, más alto. */
@Composable
private fun NumeroFila(fila: Int, esEncabezado: Boolean, conCampos: Boolean) {
    val cs = AppTheme.colorScheme
    // The header number is 44.dp only when fields are marked, and the row grows to that height.
    EncabezadoHoja(
        texto = (fila + 1).toString(),
        marcado = esEncabezado,
        barraAbajo = false,
        modifier = Modifier.width(ANCHO_NUMERO).height(if (esEncabezado && conCampos) 44.dp else 30.dp),
        acento = cs.successGreen,
    )
}
