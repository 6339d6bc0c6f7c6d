/*
 * Maps key presses to editing actions as a KeyEvent predicate that returns true when it consumes
 * the key and false to let the key pass on. The branches are tested in order and the first match
 * wins. Each action works on the same shared estado, historial and ultimoContinuo holders.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

import kotlin.time.TimeSource

internal class TeclasEncuadre(
    private val subiendo: Boolean,
    private val vista: ImageBitmap?,
    private val modoTexto: Boolean,
    private val aceptar: () -> Unit,
    private val e: Encuadre,
    private val cuentagotas: MutableState<Boolean>,
    private val textoSel: MutableState<Long?>,
    private val estado: MutableState<EstadoEdicion>,
    private val historial: SnapshotStateList<EstadoEdicion>,
    private val ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    private val proporcion: Float
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        // Only key-down events count, and no key is handled while subiendo is true.
        if (it.type != KeyEventType.KeyDown || subiendo) return false
        val v = vista
        return when {
            // Escape clears cuentagotas before it touches the text selection. With both set, the
            // first press turns cuentagotas off and a second press clears textoSel.
            cuentagotas.value && it.key == Key.Escape -> {
                cuentagotas.value = false
                true
            }
            modoTexto && textoSel.value != null && it.key == Key.Escape -> {
                textoSel.value = null
                true
            }
            // Delete and Backspace are consumed only in text mode with a selection. Otherwise they
            // reach the else branch and are not consumed.
            modoTexto && textoSel.value != null &&
                (it.key == Key.Delete || it.key == Key.Backspace) -> {
                eliminarTexto(textoSel, estado, historial, ultimoContinuo)
                true
            }
            it.key == Key.Enter -> {
                aceptar()
                true
            }
            (it.isCtrlPressed || it.isMetaPressed) && it.key == Key.Z -> {
                deshacer(historial, estado, ultimoContinuo)
                true
            }
            // Zoom steps by a factor of 1.2 from e.zoom: at 1.0, plus gives 1.2 and minus then
            // returns to 1.0. Without a vista these keys are not consumed.
            v != null && (it.key == Key.Equals || it.key == Key.Plus || it.key == Key.NumPadAdd) -> {
                zoomA(v, e, proporcion, estado, historial, ultimoContinuo, e.zoom * 1.2f, false)
                true
            }
            v != null && (it.key == Key.Minus || it.key == Key.NumPadSubtract) -> {
                zoomA(v, e, proporcion, estado, historial, ultimoContinuo, e.zoom / 1.2f, false)
                true
            }
            // No modifier check here, so both 0 and Ctrl+0 reset the frame to e.sinEncuadre().
            it.key == Key.Zero || it.key == Key.NumPad0 -> {
                cambiarEncuadre(estado, historial, ultimoContinuo, e.sinEncuadre())
                true
            }
            else -> false
        }
    }
}
