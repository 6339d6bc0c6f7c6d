package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

import kotlin.time.TimeSource

/** Acción de voltear: invoca [voltear] con el estado y el historial de edición. */
internal class AppEncuadreImagenDialogVolteoAccion(
    private val e: Encuadre,
    private val estado: MutableState<EstadoEdicion>,
    private val historial: SnapshotStateList<EstadoEdicion>,
    private val ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) : () -> Unit {
    /**
     * Unlike the rotate action, no crop is passed; voltear only receives the state, the history
     * and the last continuous mark.
     */
    override fun invoke() = voltear(e, estado, historial, ultimoContinuo)
}
