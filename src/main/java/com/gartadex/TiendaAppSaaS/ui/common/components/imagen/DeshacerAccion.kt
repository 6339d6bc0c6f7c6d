/*
 * Binds historial, estado and the ultimoContinuo time mark to deshacer, giving a parameterless
 * function that runs it on each invoke.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlin.time.TimeSource

private class DeshacerAccion(
    private val historial: SnapshotStateList<EstadoEdicion>,
    private val estado: MutableState<EstadoEdicion>,
    private val ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>
) : () -> Unit {
    override fun invoke() {
        deshacer(historial, estado, ultimoContinuo)
    }
}
