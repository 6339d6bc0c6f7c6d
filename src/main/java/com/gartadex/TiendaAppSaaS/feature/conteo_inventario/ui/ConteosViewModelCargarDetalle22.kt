package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse

/** Detalle cargado: carga las miniaturas de los productos de sus items. */
internal class ConteosViewModelCargarDetalle22(
    private val receiver: ConteosViewModel,
    private val detalle: ConteoDetalleResponse,
) {
    suspend operator fun invoke() {
        // A missing item list counts as empty. Product ids keep item order, duplicates included.
        receiver.cargarThumbsDe(detalle.items.orEmpty().map { it.productoId })
    }
}
