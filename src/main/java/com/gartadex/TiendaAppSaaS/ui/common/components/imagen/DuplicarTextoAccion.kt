/*
 * Holds estado, textoSel, historial and ultimoContinuo and hands all four to duplicarTexto on each
 * invoke. textoSel goes as a holder, so its content is read at call time.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlin.time.TimeSource

private class DuplicarTextoAccion(
    private val estado: MutableState<EstadoEdicion>,
    private val textoSel: MutableState<Long?>,
    private val historial: SnapshotStateList<EstadoEdicion>,
    private val ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>
) : () -> Unit {
    override fun invoke() {
        duplicarTexto(estado, textoSel, historial, ultimoContinuo)
    }
}
