package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity

/**
 * Reúne una venta o una cotización en curso con su fecha de creación para
 * ordenar el resultado por esa fecha.
 */
data class VentaLocalRepositoryCargarPedidosEntrada(
    val fechaCreacion: Long,
    val venta: VentaEnCursoEntity?,
    val cotizacion: CotizacionEnCursoEntity?,
)
