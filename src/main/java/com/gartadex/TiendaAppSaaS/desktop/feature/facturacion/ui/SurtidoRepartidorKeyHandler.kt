/*
 * Handles keyboard input for a two-stage dialog. enRepartoState chooses the stage. While it is
 * false, keys change the selected level and the combo quantity. While it is true, keys move the
 * figure selection and adjust each figure's quantity. Returning true marks a key as consumed.
 * Returning false leaves it for other handlers.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SurtidoRepartidorKeyHandler(
    private val minimoNivel: Double,
    private val puedeAvanzar: Boolean,
    private val onDismiss: () -> Unit,
    private val confirmar: () -> Unit,
    private val enRepartoState: MutableState<Boolean>,
    private val combo: ComboUiModel,
    private val nivelSelState: MutableState<ComboNivelUiModel?>,
    private val comboCantidadState: MutableState<Double>,
    private val nivel: ComboNivelUiModel?,
    private val figuraSelState: MutableState<Int>,
    private val puedeSubir: Boolean,
    private val cantidadesState: MutableState<Map<Long, Double>>,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Key releases are ignored and left unconsumed, so each press acts once and does not
        // repeat on release.
        if (e.type != KeyEventType.KeyDown) return false
        if (!enRepartoState.value) {
            when (e.key) {
                Key.DirectionUp -> { moverNivel(combo, nivelSelState, -1); return true }
                Key.DirectionDown -> { moverNivel(combo, nivelSelState, 1); return true }
                Key.DirectionLeft -> { comboCantidadState.value = bajar(comboCantidadState.value, minimoNivel); return true }
                Key.DirectionRight -> { comboCantidadState.value = subir(comboCantidadState.value, minimoNivel); return true }
                // Enter en el modal principal avanza a repartir (si es válido).
                Key.Enter, Key.NumPadEnter -> {
                    // Enter is consumed even when puedeAvanzar is false, so it does nothing rather
                    // than reaching another handler.
                    if (puedeAvanzar) enRepartoState.value = true
                    return true
                }
                // Escape closes the whole dialog only from the first stage.
                Key.Escape -> { onDismiss(); return true }
                else -> return false
            }
        } else {
            return when (e.key) {
                // Vertical arrows shift the selection by three positions and horizontal arrows by
                // one. For example, from index 4, Up passes an offset of -3, toward index 1.
                Key.DirectionUp -> { moverFigura(nivel, figuraSelState, -3); true }
                Key.DirectionDown -> { moverFigura(nivel, figuraSelState, 3); true }
                Key.DirectionLeft -> { moverFigura(nivel, figuraSelState, -1); true }
                Key.DirectionRight -> { moverFigura(nivel, figuraSelState, 1); true }
                // Several keys share each action so that both the main keyboard and the numpad
                // work.
                Key.Plus, Key.NumPadAdd, Key.Spacebar, Key.Equals -> { ajustarFigura(nivel, puedeSubir, figuraSelState, cantidadesState, 1.0); true }
                Key.Minus, Key.NumPadSubtract, Key.Backspace -> { ajustarFigura(nivel, puedeSubir, figuraSelState, cantidadesState, -1.0); true }
                // Enter confirma el reparto.
                Key.Enter, Key.NumPadEnter -> {
                    confirmar()
                    true
                }
                // Escape here only goes back to the first stage and keeps the dialog open.
                Key.Escape -> { enRepartoState.value = false; true }
                else -> false
            }
        }
    }
}
