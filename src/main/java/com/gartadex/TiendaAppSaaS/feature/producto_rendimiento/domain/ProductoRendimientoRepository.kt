package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha

/** Obtiene el rendimiento de un producto. */
interface ProductoRendimientoRepository {
    /**
     * Ficha de rendimiento del producto para el rango dado.
     */
    suspend fun rendimiento(productoId: Long, rango: RangoFecha): ProductoRendimiento
}
