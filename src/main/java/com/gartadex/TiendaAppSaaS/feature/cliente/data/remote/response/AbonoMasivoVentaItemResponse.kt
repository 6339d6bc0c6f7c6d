package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

// Lo que devuelve el backend por cada venta del abono masivo.
@Serializable
data class AbonoMasivoVentaItemResponse(
    val ventaId: Long = 0L,
    val numeroInterno: Long? = null,
    val fechaVenta: String? = null,
    @Serializable(with = DecimalSerializer::class) val saldoAnterior: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val montoAplicado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class) val saldoNuevo: Decimal = Decimal.ZERO,
    val estadoPago: String? = null,
    val abonoId: Long? = null,
)
