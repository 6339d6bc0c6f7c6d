/*
 * Models live product events as a sealed set, so a when over it must handle Conectado, Actualizado
 * carrying a full detail, Cerrado and Error.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.domain

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull

sealed interface EventoProductoEnVivo {
    data object Conectado : EventoProductoEnVivo

    data class Actualizado(
        val detalle: ProductoDetailCompleteFull,
    ) : EventoProductoEnVivo

    data object Cerrado : EventoProductoEnVivo

    data class Error(
        val mensaje: String,
        val sinPermiso: Boolean,
    ) : EventoProductoEnVivo
}
