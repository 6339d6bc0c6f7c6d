package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain

/** Lectura de los movimientos de periodo. */
data class MovimientosPeriodo(
    val stockInicial: Double,
    val compras: Double,
    val ventas: Double,
    val devolucionesCliente: Double,
    val devolucionesProveedor: Double,
    val ajustes: Double,
    val consumoInterno: Double,
    val transferencias: Double,
    val stockFinal: Double,
)
