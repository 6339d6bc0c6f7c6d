/*
 * Packages a call to centrarConMargen with its view bitmap, Encuadre, proportion and shared edit
 * state, so it can run later as a plain () -> Unit.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

import kotlin.time.TimeSource

private class CentrarConMargenAccion(
    private val vista: ImageBitmap,
    private val e: Encuadre,
    private val proporcion: Float,
    private val estado: MutableState<EstadoEdicion>,
    private val historial: SnapshotStateList<EstadoEdicion>,
    private val ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>
) : () -> Unit {
    /**
     * e and proporcion are fixed at construction, so a changed frame needs a new instance.
     */
    override fun invoke() {
        centrarConMargen(vista, e, proporcion, estado, historial, ultimoContinuo)
    }
}
