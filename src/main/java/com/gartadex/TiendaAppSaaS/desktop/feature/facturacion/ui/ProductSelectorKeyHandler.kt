/*
 * Routes key presses in the product selector by checking its open layers in a fixed order: image
 * lightbox, resale panel, discount panel, manual quantity entry, then normal mode. The first open
 * layer decides, and earlier layers take priority when several flags are set. Every layer reads
 * and writes the shared MutableState values passed in, so toggling a flag here changes which layer
 * handles the next press. Returning true consumes the event.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer

/** Atajos del selector: imagen ampliada, panel reventa/descuento, cantidad y presentaciones. */
internal class ProductSelectorKeyHandler(
    private val descuento: DescuentoSelector,
    private val producto: ProductoUiModel,
    private val intentarAgregar: () -> Unit,
    private val onDismiss: () -> Unit,
    private val mostrarImagenGrande: MutableState<Boolean>,
    private val puedeAmpliarImagen: Boolean,
    private val foco: FocusRequester,
    private val mostrarReventa: MutableState<Boolean>,
    private val presSeleccionada: MutableState<PresentacionUiModel?>,
    private val mostrarDescuento: MutableState<Boolean>,
    private val mostrarAutorizacion: MutableState<Boolean>,
    private val editandoCantidad: MutableState<Boolean>,
    private val cantidadTexto: MutableState<String>,
    private val cantidad: MutableState<Double>,
    private val sonido: FeedbackSoundPlayer,
    private val rechazoCantidadTick: MutableState<Int>,
) : (KeyEvent) -> Boolean {
    /**
     * Implementing the function type lets an instance be passed directly wherever a (KeyEvent) ->
     * Boolean key handler is expected.
     */
    override fun invoke(e: KeyEvent): Boolean {
        // Ignoring every type except KeyDown means a press and its release never both act.
        if (e.type != KeyEventType.KeyDown) return false
        // Lightbox imagen: F2 o Esc cierran, todo lo demás consumido.
        if (mostrarImagenGrande.value) {
            // While the lightbox is open, every key is consumed, so nothing underneath reacts.
            when (e.key) {
                Key.F2, Key.Escape -> { alternarImagen(puedeAmpliarImagen, mostrarImagenGrande, foco); return true }
                else -> return true
            }
        }
        // Panel Reventa: F4 o Esc alternan.
        if (mostrarReventa.value) {
            // Keys other than F4 and Esc return false here, so they fall through to other handlers
            // instead of being swallowed.
            when (e.key) {
                Key.F4, Key.Escape -> {
                    alternarReventa(descuento, presSeleccionada, mostrarReventa, foco)
                    return true
                }
                else -> return false
            }
        }
        // Panel Descuento: F3 alterna; Esc cierra autorizacion o el panel.
        if (mostrarDescuento.value) {
            return when (e.key) {
                Key.F3 -> { alternarDescuento(presSeleccionada, mostrarDescuento, mostrarAutorizacion, foco); true }
                Key.Escape -> {
                    // Esc closes in two steps: first it resets and hides the authorization, and a
                    // second Esc closes the discount panel.
                    if (mostrarAutorizacion.value) {
                        descuento.onResetAutorizacion()
                        mostrarAutorizacion.value = false
                    } else {
                        alternarDescuento(presSeleccionada, mostrarDescuento, mostrarAutorizacion, foco)
                    }
                    true
                }
                else -> false
            }
        }
        // Modo entrada manual: Enter confirma, Esc cancela. Otras teclas no se consumen.
        if (editandoCantidad.value) {
            return when (e.key) {
                Key.Enter, Key.NumPadEnter -> {
                    confirmarCantidadManual(cantidadTexto, cantidad, sonido, rechazoCantidadTick, editandoCantidad, foco)
                    true
                }
                Key.Escape -> {
                    editandoCantidad.value = false
                    // Any failure of requestFocus is discarded, so Esc still leaves edit mode.
                    runCatching { foco.requestFocus() }
                    true
                }
                else -> false
            }
        }
        // Modo normal: flechas cambian presentacion y cantidad, teclas de funcion abren paneles.
        val lista = producto.presentaciones
        return when (e.key) {
            Key.DirectionUp -> {
                val i = lista.indexOfFirst { it.id == presSeleccionada.value?.id }
                // indexOfFirst gives -1 when nothing is selected, and Up wraps from there. With
                // three items, i = 0 or i = -1 selects index 2, and i = 2 selects index 1.
                presSeleccionada.value = lista[if (i <= 0) lista.lastIndex else i - 1]
                true
            }
            Key.DirectionDown -> {
                val i = lista.indexOfFirst { it.id == presSeleccionada.value?.id }
                // `0 until lastIndex` excludes the last item. With three items, i = 1 selects 2,
                // while i = 2 or i = -1 wraps to 0.
                presSeleccionada.value = lista[if (i in 0 until lista.lastIndex) i + 1 else 0]
                true
            }
            Key.DirectionLeft -> { cantidad.value = decrementar(cantidad.value); true }
            Key.DirectionRight -> { cantidad.value = incrementar(cantidad.value); true }
            Key.F3 -> { alternarDescuento(presSeleccionada, mostrarDescuento, mostrarAutorizacion, foco); true }
            Key.F4 -> { alternarReventa(descuento, presSeleccionada, mostrarReventa, foco); true }
            Key.F2 -> { alternarImagen(puedeAmpliarImagen, mostrarImagenGrande, foco); true }
            // Enter reaches this branch only outside manual entry, because in edit mode it is
            // already consumed as a confirmation.
            Key.Enter, Key.NumPadEnter -> { intentarAgregar(); true }
            // Esc dismisses the selector only when no layer is open, since each open layer returns
            // before reaching this branch.
            Key.Escape -> { onDismiss(); true }
            else -> false
        }
    }
}
