package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

// Representa los movimientos de inventario por tipo (respuesta del API)
@Serializable
data class MovimientosResponse(
    @Serializable(with = DecimalSerializer::class)
    val stockInicial: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val compras: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ventas: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val devolucionesCliente: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val devolucionesProveedor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val ajustes: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val consumoInterno: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val transferencias: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val stockFinal: Decimal? = null
)
