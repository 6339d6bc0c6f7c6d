package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.CreationExtras
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ResumenImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource

/** Ancho de una columna: el que dejó el usuario o su parte del espacio libre según su peso, con 110 dp de mínimo. */
private fun anchoDe(
    anchos: SnapshotStateMap<String, Dp>,
    libre: Dp,
    sumaPesos: Float,
    campo: CampoImportacion,
): Dp = anchos[campo.name] ?: maxOf(110.dp, libre * (pesoDe(campo) / sumaPesos))

/** Cierra la edición y, si el texto cambió, lo guarda en la celda elegida. */
private fun guardar(
    sel: Pair<Int, Int>?,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    vm: ImportacionCatalogoViewModel,
    editando: MutableState<Boolean>,
    borrador: MutableState<TextFieldValue>,
) {
    // Without a selection nothing is saved and editando is left untouched.
    val (r, c) = sel ?: return
    if (editando.value) {
        val f = filas[r]
        // Unchanged text never reaches vm.editar, so entering and leaving a cell without typing
        // records no edit.
        if (borrador.value.text != f.valor(campos[c])) {
            vm.editar(f.fila, campos[c], borrador.value.text)
        }
    }
    editando.value = false
}

private fun mover(
    sel: Pair<Int, Int>?,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    dr: Int,
    dc: Int,
): Pair<Int, Int> {
    val (r, c) = sel ?: (0 to 0)
    // Both axes are clamped to the grid. With no selection the step starts from (0, 0), so dr = 1
    // gives (1, 0). An empty filas or campos makes coerceIn throw, since its range would be 0..-1.
    return (r + dr).coerceIn(0, filas.lastIndex) to (c + dc).coerceIn(0, campos.lastIndex)
}

/** Celda siguiente (o anterior) pasando de fila en los bordes; null si se sale de la hoja. */
private fun tab(
    sel: Pair<Int, Int>?,
    campos: List<CampoImportacion>,
    filas: List<FilaRevisada>,
    atras: Boolean,
): Pair<Int, Int>? {
    // With no selection, Tab lands on the first cell instead of stepping from one.
    val (r, c) = sel ?: return 0 to 0
    var fila = r
    var col = c + if (atras) -1 else 1
    // With 5 fields, forward from (2, 4) gives (3, 0) and backward from (2, 0) gives (1, 4).
    if (col > campos.lastIndex) {
        col = 0
        fila++
    }
    if (col < 0) {
        col = campos.lastIndex
        fila--
    }
    return if (fila in filas.indices) fila to col else null
}

/** Elige la celda y empieza a editarla, salvo que la fila esté excluida. */
private fun abrir(
    filas: List<FilaRevisada>,
    foco: FocusRequester,
    campos: List<CampoImportacion>,
    elegida: MutableState<Pair<Int, Int>?>,
    editando: MutableState<Boolean>,
    borrador: MutableState<TextFieldValue>,
    celda: Pair<Int, Int>,
    inicial: String? = null,
) {
    elegida.value = celda
    val (r, c) = celda
    // An excluded row can be selected but not edited; focus is requested on foco so key handling
    // continues.
    if (!filas[r].incluir) {
        editando.value = false
        foco.requestFocus()
        return
    }
    // When inicial is given it replaces the stored value, and the caret always starts at the end
    // of the text.
    val texto = inicial ?: filas[r].valor(campos[c])
    borrador.value = TextFieldValue(texto, TextRange(texto.length))
    editando.value = true
}

private fun clic(
    sel: Pair<Int, Int>?,
    foco: FocusRequester,
    editando: MutableState<Boolean>,
    ultimoClic: MutableState<Pair<Pair<Int, Int>, TimeSource.Monotonic.ValueTimeMark>?>,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    vm: ImportacionCatalogoViewModel,
    borrador: MutableState<TextFieldValue>,
    elegida: MutableState<Pair<Int, Int>?>,
    r: Int,
    c: Int,
) {
    val celda = r to c
    // A second click on the cell already being edited is ignored, so the draft and its caret stay
    // as they are.
    if (editando.value && sel == celda) return
    // Dos clics en la misma celda en menos de 400 ms abren la edición
    val doble = ultimoClic.value?.let { (antes, cuando) ->
        antes == celda && cuando.elapsedNow() < 400.milliseconds
    } ?: false
    ultimoClic.value = celda to TimeSource.Monotonic.markNow()
    if (editando.value) {
        // The pending edit must be saved before abrir runs, because abrir overwrites the draft
        // with the new cell's text.
        guardar(sel, filas, campos, vm, editando, borrador)
    }
    if (doble) {
        abrir(filas, foco, campos, elegida, editando, borrador, celda)
    } else {
        elegida.value = celda
        foco.requestFocus()
    }
}

private fun guardarY(
    foco: FocusRequester,
    sel: Pair<Int, Int>?,
    filas: List<FilaRevisada>,
    campos: List<CampoImportacion>,
    vm: ImportacionCatalogoViewModel,
    editando: MutableState<Boolean>,
    borrador: MutableState<TextFieldValue>,
    elegida: MutableState<Pair<Int, Int>?>,
    destino: Pair<Int, Int>?,
) {
    guardar(sel, filas, campos, vm, editando, borrador)
    // A null destino keeps the current selection.
    destino?.let { elegida.value = it }
    foco.requestFocus()
}

private fun CreationExtras.nuevoViewModel(): ImportacionCatalogoViewModel = ImportacionCatalogoViewModel()

@Composable
private fun ContenidoDelDialog(
    viewModel: ImportacionCatalogoViewModel,
    onCerrar: () -> Unit,
    state: State<ImportacionCatalogoUiState>,
) {
    ImportarProductosContenido(state.value, viewModel, onCerrar)
}

private fun alArrastrar(arrastrando: MutableState<Boolean>): (Boolean) -> Unit = { arrastrando.value = it }

@Composable
private fun BotonCerrar(onCerrar: () -> Unit, cs: ColorScheme) {
    AppIconButton(onCerrar) {
        AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
    }
}

private val tituloDeCampo: (CampoImportacion) -> CharSequence = { it.titulo }

@Composable
private fun RowScope.ContenidoBotonImportar(state: ImportacionCatalogoUiState, r: ResumenImportacion?) {
    if (state.importado) {
        AppIcon(AppIcons.check, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText("Importado")
    } else {
        // The singular form is used only for exactly one; a missing summary reads as 0 productos.
        AppText("Importar ${r?.importables ?: 0} ${if (r?.importables == 1) "producto" else "productos"}")
    }
}
