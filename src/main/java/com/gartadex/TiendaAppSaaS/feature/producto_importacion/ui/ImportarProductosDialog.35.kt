package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.letraColumna
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Rangos de ancho permitidos por celda. */
private val ANCHO_MIN_CELDA = 72.dp
/**
 * letraConAnchoArrastre clamps dragged widths to this range.
 */
private val ANCHO_MAX_CELDA = 520.dp

/** Medidas de las columnas fijas y alto de fila de la hoja de revisión. */
private val ANCHO_INCLUIR = 76.dp
private val ANCHO_FILA = 48.dp
private val ANCHO_ESTADO = 148.dp
private val ALTO_FILA_REVISION = 38.dp

// ─────────────────────────── Revisión: hoja ───────────────────────────

/** Contenido de la hoja de revisión dentro de su BoxWithConstraints. */
@Composable
private fun BoxWithConstraintsScope.hojaRevisionCaja(
    separacion: Dp, campos: List<CampoImportacion>, sel: Pair<Int, Int>?,
    lista: LazyListState, horizontal: ScrollState, foco: FocusRequester,
    filas: List<ResultadoImportacionCatalogo.Fila>, vm: ImportacionCatalogoViewModel,
    editando: MutableState<Pair<Int, String>?>, elegida: MutableState<String?>,
    borrador: MutableState<Boolean>, cs: ColorScheme, state: ImportacionCatalogoUiState, ty: Typography,
    vacio: String, ultimoClic: MutableState<Pair<Int, Long>?>
) {
    // Ancho de las dos columnas fijas y de sus separadores.
    val fijas = ANCHO_FILA + ANCHO_INCLUIR + separacion * 3

    // Anchos fijados a mano por columna, compartidos con el encabezado.
    val sumaPesos = campos.sumOf { pesoDe(it).toDouble() }.toFloat().coerceAtLeast(1f)
    // Keyed by campo.name plus "ESTADO". Removing a key brings back the width computed by anchoDe
    // or the default ANCHO_ESTADO.
    val anchos = remember { mutableStateMapOf<String, Dp>() }
    // libre always subtracts ANCHO_ESTADO, not this value, so resizing Estado leaves the share
    // given to the field columns unchanged.
    val anchoEstado = anchos["ESTADO"] ?: ANCHO_ESTADO
    // Ancho visible del desplazamiento horizontal, sin las columnas fijas.
    val anchoVisible = maxWidth - fijas - separacion * 2
    val densidad = LocalDensity.current
    // Espacio que queda para las celdas tras las columnas fijas, el «Estado» y los separadores.
    val libre = maxWidth - fijas - ANCHO_ESTADO - separacion * (campos.size + 3)

    // Reacciona a cada cambio de la celda seleccionada.
    LaunchedEffect(sel) {
        // Keying on sel restarts the effect, cancelling any scroll still running for the previous
        // selection.
        hojaRevisionEfecto(sel, lista, densidad, campos, anchoVisible, horizontal, separacion, anchos, libre, sumaPesos)
    }
    // focusRequester must come before focusable so that foco can move focus onto the grid. Keys
    // reach onKeyEvent only while the grid holds focus.
    Column(
        // La rejilla toma el foco para recibir las teclas.
        Modifier.padding(separacion).focusRequester(foco).focusable()
            .onKeyEvent { teclaHojaRevision(it, filas, sel, editando, campos, elegida, foco, borrador, vm) },
        verticalArrangement = Arrangement.spacedBy(separacion)
    ) {
        // Fila de letras: la columna del archivo asignada a cada campo.
        Row(horizontalArrangement = Arrangement.spacedBy(separacion)) {
            EsquinaHoja(Modifier.width(ANCHO_FILA))
            // Casilla vacía sobre la columna Incluir.
            EncabezadoHoja("", false, true, Modifier.width(ANCHO_INCLUIR).height(24.dp))
            // Columnas del archivo y celda de Estado en el mismo desplazamiento horizontal, alineadas con las cuadrículas.
            Row(
                Modifier.horizontalScroll(horizontal),
                horizontalArrangement = Arrangement.spacedBy(separacion)
            ) {
                // This row and the titles row share the horizontal ScrollState with the data rows,
                // so letters, titles and cells stay aligned while scrolling.
                campos.forEachIndexed { c, campo ->
                    val columna = state.columnaDe(campo)
                    // Sin columna asignada se muestra «ƒx».
                    val s = if (columna >= 0) letraColumna(columna) else "ƒx"
                    // c is the field index, so this highlights the letter above the selected
                    // cell's column.
                    val z = sel != null && sel.second == c
                    // sumaPesos is at least 1, even when campos is empty or every weight is zero.
                    val f = anchoDe(anchos, libre, sumaPesos, campo)
                    // The first lambda stores a dragged width. The second drops it so the column
                    // returns to its computed width.
                    LetraConAncho(
                        s, z, f,
                        { anchos[campo.name] = it },
                        { anchos.remove(campo.name) }
                    )
                }
                // Celda sin letra sobre la columna «Estado».
                LetraConAncho(
                    "", false, anchoEstado,
                    { anchos["ESTADO"] = it },
                    { anchos.remove("ESTADO") }
                )
            }
        }
        // Encabezados propios de la hoja de revisión: número de la fila de encabezado en el
        // archivo, «Incluir» y los títulos de los campos de producto.
        Row(horizontalArrangement = Arrangement.spacedBy(separacion)) {
            // filaEncabezados is shown plus one, so index 0 reads "1".
            EncabezadoHoja(
                (state.filaEncabezados + 1).toString(), true, false,
                Modifier.width(ANCHO_FILA).height(ALTO_FILA_REVISION), cs.successGreen
            )
            AppText(
                "Incluir",
                Modifier.width(ANCHO_INCLUIR).height(ALTO_FILA_REVISION)
                    .background(cs.successGreenContainer).wrapContentHeight(Alignment.CenterVertically),
                color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center, maxLines = 1, style = ty.labelSmall
            )
            Row(
                Modifier.horizontalScroll(horizontal),
                horizontalArrangement = Arrangement.spacedBy(separacion)
            ) {
                // Estado is appended last at index campos.size, so it gets the same width as the
                // Estado cells in each row.
                val pares = campos.map { it.titulo to anchoDe(anchos, libre, sumaPesos, it) } + ("Estado" to anchoEstado)
                pares.forEachIndexed { c, (titulo, ancho) ->
                    val campo = campos.getOrNull(c)
                    AppText(
                        titulo,
                        Modifier.width(ancho).height(ALTO_FILA_REVISION).background(cs.successGreenContainer)
                            .padding(horizontal = Dimens.spaceMedium)
                            .wrapContentHeight(Alignment.CenterVertically),
                        color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                        textAlign = if (campo?.numerico == true) TextAlign.End else TextAlign.Start,
                        overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.bodySmall
                    )
                }
            }
        }

        if (filas.isEmpty()) {
            // weight(1f) makes the empty message fill the height left below the headers.
            Box(Modifier.fillMaxWidth().weight(1f).background(cs.surface), contentAlignment = Alignment.Center) {
                AppText(vacio, color = cs.onSurfaceVariant, style = ty.bodyMedium)
            }
        } else {
            // weight(1f) gives the list a bounded height, the space left under the two header
            // rows.
            LazyColumn(
                Modifier.weight(1f), state = lista, verticalArrangement = Arrangement.spacedBy(separacion)
            ) {
                // Rows are emitted into this LazyListScope, using the same widths as the headers.
                filasRevision(
                    filas, separacion, sel, cs, horizontal, vm, campos, anchoEstado, anchos, libre, sumaPesos,
                    editando, borrador, foco, ultimoClic, elegida, this
                )
            }
        }
    }
}

/** Arrastre del tirador de una letra: suma el desplazamiento al ancho actual y lo acota a los límites de celda. */
private fun letraConAnchoArrastre(onAncho: (Dp) -> Unit, densidad: Density, actual: Dp, delta: Float) {
    // Drag deltas arrive in pixels and are converted with the current density before clamping. For
    // example, at density 2 a 50 px drag on a 100.dp cell gives 125.dp, and any result above
    // 520.dp stays at 520.dp.
    onAncho((actual + with(densidad) { delta.toDp() }).coerceIn(ANCHO_MIN_CELDA, ANCHO_MAX_CELDA))
}
