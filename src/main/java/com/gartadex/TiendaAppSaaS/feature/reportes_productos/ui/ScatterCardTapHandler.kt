package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Detección de toque: abre el detalle del producto más cercano al punto tocado, si el toque
 * cae dentro del radio de su burbuja más un margen de 6 px.
 */
private class ScatterCardTapHandler(private val burbujas: List<Burbuja>, private val clic: State<(Long) -> Unit>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { off ->
            val candidato = burbujas.minByOrNull { (it.centro - off).getDistance() }
            // An empty burbujas list gives no candidate. Only the nearest bubble is tested. With
            // radius 20, a tap up to 26 px from its centre counts.
            if (candidato != null && (candidato.centro - off).getDistance() <= candidato.radio + 6f) {
                clic.value(candidato.punto.productoId)
            }
        }
    }
}
