package com.gartadex.TiendaAppSaaS.feature.producto.domain

import kotlinx.coroutines.flow.Flow

/**
 * Puerto de dominio para escuchar eventos de un producto en tiempo real.
 */
interface ProductoEnVivo {
    /**
     * The flow's element type is nullable, so collectors must handle null events.
     */
    fun escuchar(productoId: Long): Flow<EventoProductoEnVivo?>
}
