/*
 * Binds historial, estado and the ultimoContinuo mark to restablecer, so it can be passed around
 * and run as a plain () -> Unit.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlin.time.TimeSource

private class RestablecerAccion(
    private val historial: SnapshotStateList<EstadoEdicion>,
    private val estado: MutableState<EstadoEdicion>,
    private val ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>
) : () -> Unit {
    override fun invoke() {
        restablecer(historial, estado, ultimoContinuo)
    }
}
