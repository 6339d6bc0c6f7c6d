package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto

import kotlin.time.TimeSource

/** Acción de rotar: invoca [rotar] con el recorte en edición, el estado y el historial de edición. */
internal class AppEncuadreImagenDialogRotarAccion(
    private val e: Encuadre,
    private val recorteEnEdicion: MutableState<RecorteFoto?>,
    private val estado: MutableState<EstadoEdicion>,
    private val historial: SnapshotStateList<EstadoEdicion>,
    private val ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) : () -> Unit {
    /**
     * Each call reads the current values of the state holders, so rotar always sees the latest
     * crop, state and history, not those from construction.
     */
    override fun invoke() = rotar(e, recorteEnEdicion, estado, historial, ultimoContinuo)
}
