package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Línea de venta dentro del estado de cuenta.
 *
 * montoDevueltoCredito / montoDevueltoEfectivo reflejan el total devuelto
 * sobre esta venta.
 */
@Serializable
data class EstadoCuentaVentaItemResponse(
    val ventaId: Long = 0,
    val numeroInterno: Long? = null,
    val numeroDia: Int? = null,
    val numeroDocumento: String? = null,
    val fechaVenta: String? = null,
    val fechaVencimiento: String? = null,
    val diasVencido: Int? = null,
    val estadoPago: String = "",
    val modalidadPago: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val totalPagado: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal = Decimal.ZERO,
    val abonos: List<EstadoCuentaAbonoItemResponse> = emptyList(),
    @Serializable(with = DecimalSerializer::class)
    val montoDevueltoCredito: Decimal = Decimal.ZERO,
    @Serializable(with = DecimalSerializer::class)
    val montoDevueltoEfectivo: Decimal = Decimal.ZERO,
)
