/*
 * Binds a segment to its actions as a no-argument callback; invoking it calls abrirEditar with
 * that stored segment.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse

internal class AbrirEditarSegmento(
    private val acciones: SegmentoAcciones,
    private val seg: SegmentoUbicacionComboResponse
) : () -> Unit {
    override fun invoke() {
        acciones.abrirEditar(seg)
    }
}
