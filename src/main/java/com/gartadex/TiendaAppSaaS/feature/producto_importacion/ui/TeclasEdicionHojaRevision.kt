/*
 * Handles keys while a review-sheet cell is being edited. Enter, Up, Down and Tab work out a
 * target cell with mover or tab, starting from the captured sel snapshot. That target goes to
 * guardarY together with the focus requester, rows, fields, view model, edit flag, draft and
 * selection state. Escape only leaves edit mode and requests focus again, without going through
 * guardarY.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.text.input.TextFieldValue

import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.FilaRevisada

/** Teclas mientras la celda está en modo edición: navegación + confirmar/cancelar. */
internal class TeclasEdicionHojaRevision(
    private val foco: FocusRequester,
    private val sel: Pair<Int, Int>?,
    private val filas: List<FilaRevisada>,
    private val campos: List<CampoImportacion>,
    private val vm: ImportacionCatalogoViewModel,
    private val editando: MutableState<Boolean>,
    private val borrador: MutableState<TextFieldValue>,
    private val elegida: MutableState<Pair<Int, Int>?>
) : (KeyEvent) -> Boolean {
    /**
     * Returns true only for the keys it acts on. Any other key, such as Left, Right or a letter,
     * returns false and is not consumed.
     */
    override fun invoke(evento: KeyEvent): Boolean {
        return when (evento.key) {
            Key.Enter,
            Key.NumPadEnter -> {
                // Enter moves the same way as Down, one row on (delta +1 row, 0 columns), so
                // confirming an edit also moves to the cell below.
                val n = mover(sel, filas, campos, 1, 0)
                guardarY(foco, sel, filas, campos, vm, editando, borrador, elegida, n)
                true
            }
            Key.Tab -> {
                val shift = evento.isShiftPressed
                // The Shift state decides the direction in which tab jumps.
                val n = tab(sel, campos, filas, shift)
                guardarY(foco, sel, filas, campos, vm, editando, borrador, elegida, n)
                true
            }
            Key.DirectionUp -> {
                // Up uses a delta of -1 row and 0 columns.
                val n = mover(sel, filas, campos, -1, 0)
                guardarY(foco, sel, filas, campos, vm, editando, borrador, elegida, n)
                true
            }
            Key.DirectionDown -> {
                val n = mover(sel, filas, campos, 1, 0)
                guardarY(foco, sel, filas, campos, vm, editando, borrador, elegida, n)
                true
            }
            Key.Escape -> {
                // Cancela la edición sin guardar (no altera la selección de la celda).
                editando.value = false
                foco.requestFocus()
                true
            }
            else -> false
        }
    }
}
