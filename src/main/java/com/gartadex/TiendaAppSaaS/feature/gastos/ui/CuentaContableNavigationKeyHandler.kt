/*
 * Handles keyboard navigation for the account selector list: the arrow keys move the index held in
 * foco within the bounds of opciones, and Enter passes the option at that index to
 * cuentaContableSelectorDialogElegir. Only key-down events for Down, Up, Enter and NumPadEnter are
 * consumed; everything else returns false so other handlers can receive it.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType

import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.CuentaContableGastoItem

internal class CuentaContableNavigationKeyHandler(
    private val opciones: List<OpcionCuenta>,
    private val foco: MutableState<Int>,
    private val onSelect: (Short?, String?, Int?, String?) -> Unit,
    private val clasificacionActiva: MutableState<ClasificacionCuentasGastoResponse?>,
    private val cuentaMarcada: MutableState<CuentaContableGastoItem?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionDown -> {
                if (opciones.isNotEmpty()) {
                    // The index is capped at lastIndex; with 3 options and foco at 2, Down keeps
                    // 2. The empty check prevents a cap at -1.
                    foco.value = (foco.value + 1).coerceAtMost(opciones.lastIndex)
                }
                true
            }
            Key.DirectionUp -> {
                // The index stops at 0. An empty list also leaves foco at 0 or above.
                foco.value = (foco.value - 1).coerceAtLeast(0)
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                // getOrNull skips the choice when foco is out of range, for example on an empty
                // list, but the key is still consumed.
                opciones.getOrNull(foco.value)?.let {
                    cuentaContableSelectorDialogElegir(onSelect, clasificacionActiva, cuentaMarcada, it)
                }
                true
            }
            else -> false
        }
    }
}
