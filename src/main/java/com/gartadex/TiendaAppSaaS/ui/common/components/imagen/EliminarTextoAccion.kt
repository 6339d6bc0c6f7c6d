/*
 * Keeps the selected text holder together with estado, historial and ultimoContinuo, and calls
 * eliminarTexto with them on each invoke. The selection holder is read when invoked, not when
 * built.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlin.time.TimeSource

private class EliminarTextoAccion(
    private val textoSel: MutableState<Long?>,
    private val estado: MutableState<EstadoEdicion>,
    private val historial: SnapshotStateList<EstadoEdicion>,
    private val ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>
) : () -> Unit {
    override fun invoke() {
        eliminarTexto(textoSel, estado, historial, ultimoContinuo)
    }
}
