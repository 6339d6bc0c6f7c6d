/*
 * Handles keys on the review sheet while a cell is selected but not being edited. Arrows and Tab
 * replace the selection in elegida, Delete and Backspace empty the cell through vm.editar, and
 * Enter, F2 or a typed character open the cell through abrir. sel is a (row, column) snapshot
 * fixed when the object is built. If the object is not rebuilt after elegida changes, repeated
 * presses all start from the same cell.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.text.input.TextFieldValue

import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada

/**
 * Teclas de la hoja (celda seleccionada, sin editar): flechas = mover; Tab/Shift+Tab = saltar de celda;
 * Enter/F2 = abrir; Delete/Backspace = vaciar si la fila está incluida; cualquier carácter imprimible =
 * abrir con ese carácter como borrador.
 */
internal class TeclasHojaRevision(
    private val filas: List<FilaRevisada>,
    private val sel: Pair<Int, Int>?,
    private val editando: MutableState<Boolean>,
    private val campos: List<CampoImportacion>,
    private val elegida: MutableState<Pair<Int, Int>?>,
    private val foco: FocusRequester,
    private val borrador: MutableState<TextFieldValue>,
    private val vm: ImportacionCatalogoViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(evento: KeyEvent): Boolean {
        // Only KeyDown events are handled. Key-ups and any key pressed while editando is set pass
        // through unconsumed. An empty sheet ignores all keys, which also stops filas[sel.first]
        // below from indexing an empty list.
        if (evento.type != KeyEventType.KeyDown || editando.value || filas.isEmpty()) return false
        return when (evento.key) {
            Key.DirectionUp -> {
                // Each arrow passes mover a (row, column) delta. For example, Left is (0, -1) and
                // Down is (1, 0).
                elegida.value = mover(sel, filas, campos, -1, 0); true
            }
            Key.DirectionDown -> {
                elegida.value = mover(sel, filas, campos, 1, 0); true
            }
            Key.DirectionLeft -> {
                elegida.value = mover(sel, filas, campos, 0, -1); true
            }
            Key.DirectionRight -> {
                elegida.value = mover(sel, filas, campos, 0, 1); true
            }
            Key.Tab -> {
                val shift = evento.isShiftPressed
                // The selection changes only when tab returns a cell, but Tab is reported as
                // handled either way.
                tab(sel, campos, filas, shift)?.let { elegida.value = it }
                true
            }
            Key.Enter,
            Key.NumPadEnter,
            Key.F2 -> {
                // With no selection these keys do nothing, but they are still consumed.
                sel?.let { abrir(filas, foco, campos, elegida, editando, borrador, it) }
                true
            }
            Key.Delete,
            Key.Backspace -> {
                // Empties the cell by sending an empty string for the selected row and field. A
                // row whose incluir is false is left unchanged.
                if (sel != null && filas[sel.first].incluir) vm.editar(filas[sel.first].fila, campos[sel.second], "")
                true
            }
            else -> {
                // utf16CodePoint is the character produced by the key, not the key code.
                val c0 = evento.utf16CodePoint
                // Control characters (below 32) and DEL (127) are rejected, as are Ctrl or Meta
                // combinations, so Ctrl+C is not taken as typing "c".
                if (sel != null && !evento.isCtrlPressed && !evento.isMetaPressed && c0 >= 32 && c0 != 127) {
                    // For example, typing "a" (97) opens the cell with "a" as its first draft.
                    abrir(filas, foco, campos, elegida, editando, borrador, sel, c0.toChar().toString())
                    true
                } else {
                    // Returning false lets the key propagate.
                    false
                }
            }
        }
    }
}
