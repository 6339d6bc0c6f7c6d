/*
 * Wraps one call to aplicarRecorteFoto as a no-argument function object that holds the view image,
 * Encuadre, proportion and the shared state holders the call needs.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto

import kotlin.time.TimeSource

import org.jetbrains.skia.Image

private class AplicarRecorteFotoAccion(
    private val vistaSkia: Image,
    private val e: Encuadre,
    private val proporcion: Float,
    private val recorteEnEdicion: MutableState<RecorteFoto?>,
    private val estado: MutableState<EstadoEdicion>,
    private val historial: SnapshotStateList<EstadoEdicion>,
    private val ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    private val proporcionFoto: MutableState<Float?>
) : () -> Unit {
    /**
     * e and proporcion stay as captured, while the MutableState and SnapshotStateList holders are
     * shared, so changes made through them are seen by every holder of them.
     */
    override fun invoke() {
        aplicarRecorteFoto(vistaSkia, e, proporcion, recorteEnEdicion, estado, historial, ultimoContinuo, proporcionFoto)
    }
}
