/*
 * Builds the product import dialog and small helpers for its review sheet. ImportarProductosDialog
 * gets a ViewModel under a fixed key, collects its UI state, and passes that state, the ViewModel
 * and onCerrar to ImportarProductosContenido. In parallel it listens to the ViewModel's event
 * stream, turns each Simulada event into a summary sentence with textoSimulada, and hands that
 * sentence to onSimulada. The other helpers draw cell and header marks, map filters to counts, or
 * write draft text, column widths, row inclusion and cell clicks into the given state or
 * ViewModel.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ResumenImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

private val ANCHO_CELDA = 148.dp

private val ANCHO_NUMERO = 44.dp

private val ANCHO_MIN_CELDA = 56.dp

private val ANCHO_MAX_CELDA = 600.dp

/**
 * Negative, so it cannot match a zero-based column index.
 */
private const val COLUMNA_PRECIO_CALCULADO = -1

private val ANCHO_INCLUIR = 44.dp

private val ANCHO_FILA = 52.dp

private val ORDEN_REVISION = listOf(
    CampoImportacion.NOMBRE,
    CampoImportacion.COSTO,
    CampoImportacion.PRECIO,
    CampoImportacion.BARRAS,
    CampoImportacion.PROPIO,
    CampoImportacion.EXISTENCIA,
)

private val ANCHO_ESTADO = 300.dp

private val ALTO_FILA_REVISION = 30.dp

/**
 * Same literal that anchoEstado writes as its map key.
 */
private const val CLAVE_ESTADO = "ESTADO"

internal fun textoSimulada(e: ImportacionEvento.Simulada): String {
    val r = e.resumen
    // The stock clause appears only in CATALOGO_INICIAL mode with at least one row carrying stock.
    // For example, importables 12 and conExistencia 3 give "Se crearían 12 productos, 3 con
    // existencias por …" followed by the test notice. In any other case the clause is empty.
    val existencias = if (e.modo == ModoImportacion.CATALOGO_INICIAL && r.conExistencia > 0) {
        ", ${r.conExistencia} con existencias por ${formatoQ(r.valorInventario)}"
    } else ""
    return "Se crearían ${r.importables} productos$existencias. " +
        "Es una prueba: no se envió nada al servidor."
}

@Composable
fun ImportarProductosDialog(
    onCerrar: () -> Unit,
    onSimulada: (String) -> Unit,
) {
    /* ViewModel con clave propia del diálogo. */
    val viewModel: ImportacionCatalogoViewModel = viewModel(key = "importacion-catalogo") { ImportacionCatalogoViewModel() }
    // Each new uiState value recomposes the dialog with the latest state.
    val state by viewModel.uiState.collectAsState()
    // The effect below runs for a long time. Reading the callback through this state lets it call
    // the current onSimulada without restarting the collection.
    val simulada by rememberUpdatedState(onSimulada)
    // Keyed on the ViewModel, so events are collected once per instance. Collection stops when the
    // dialog leaves composition, and events other than Simulada are ignored.
    LaunchedEffect(viewModel) {
        viewModel.eventos.collect { evento ->
            if (evento is ImportacionEvento.Simulada) simulada(textoSimulada(evento))
        }
    }
    /* Ancho máximo de 1180 dp; la altura ocupa el 90 % de la ventana. */
    AppDialog(onDismissRequest = onCerrar, modifier = Modifier.fillMaxHeight(fraction = 0.9f), maxWidth = 1180.dp, dismissOnClickOutside = false, dismissOnBackPress = false) {
        ImportarProductosContenido(state, viewModel, onCerrar)
    }
}

/** Triángulo en la esquina inferior derecha de la hoja. */
private fun DrawScope.dibujarEsquina(triangulo: Color) {
    // Right triangle with legs of lado. Its right angle sits m in from the bottom-right corner of
    // the drawing area.
    val lado = 9.dp.toPx()
    val m = 3.dp.toPx()
    val path = Path().apply {
        moveTo(size.width - m, size.height - m - lado)
        lineTo(size.width - m, size.height - m)
        lineTo(size.width - m - lado, size.height - m)
        close()
    }
    drawPath(path, triangulo)
}

/** Barra de acento de una celda de encabezado marcada: abajo o a la derecha. */
private fun DrawScope.dibujarBarraEncabezado(marcado: Boolean, barraAbajo: Boolean, barra: Color) {
    if (!marcado) return
    // The bar is drawn inside the cell bounds, along the bottom edge or the right edge.
    val grosor = 2.5.dp.toPx()
    if (barraAbajo) {
        drawRect(barra, topLeft = Offset(0f, size.height - grosor), size = Size(size.width, grosor))
    } else {
        drawRect(barra, topLeft = Offset(size.width - grosor, 0f), size = Size(grosor, size.height))
    }
}

@Composable
private fun iconoBuscador(cs: ColorScheme) {
    AppIcon(
        AppIcons.search,
        null,
        tint = cs.onSurfaceVariant,
    )
}

private fun etiquetaFiltro(it: FiltroRevision) = it.titulo

/**
 * Exhaustive over the four filters. Each filter shows the matching count from the import summary.
 */
private fun conteoFiltro(r: ResumenImportacion, f: FiltroRevision) = when (f) {
    FiltroRevision.TODAS -> r.total
    FiltroRevision.ERROR -> r.conError
    FiltroRevision.AVISO -> r.conAviso
    FiltroRevision.EXCLUIDAS -> r.excluidas
}

/** Clave estable de cada fila en la lista. */
private fun filaDe(filas: List<FilaRevisada>, it: Int): Any =
    filas[it].fila

/** Incluye o excluye la fila de la importación. */
internal fun incluirFila(vm: ImportacionCatalogoViewModel, f: FilaRevisada, it: Boolean) =
    vm.incluir(f.fila, it)

private fun HojaRevisionBorrador(
    borrador: MutableState<TextFieldValue>,
    it: TextFieldValue,
) {
    // Replaces the draft text, including its selection, with the edited value.
    borrador.value = it
}

/** Reenvía el clic de la celda (fila r, columna c) al manejador de la hoja. */
private fun clicCelda(clic: (Int, Int) -> Unit, r: Int, c: Int) {
    // Arguments keep their order: row first, then column.
    clic(r, c)
}

private fun anchoColumna(
    anchos: SnapshotStateMap<String, Dp>,
    campo: CampoImportacion,
    it: Dp,
) {
    // Widths are keyed by the field's enum name, so each field has one entry. Later calls
    // overwrite earlier ones.
    anchos[campo.name] = it
}

private fun anchoEstado(
    anchos: SnapshotStateMap<String, Dp>,
    it: Dp,
) {
    // Shares the width map with anchoColumna, using the fixed status key instead of a field name.
    anchos["ESTADO"] = it
}
