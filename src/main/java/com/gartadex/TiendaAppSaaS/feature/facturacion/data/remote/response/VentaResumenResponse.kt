package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Resumen de venta.
 * Solo `id` es obligatorio; el resto toma su valor por defecto si no viene.
 */
@Serializable
data class VentaResumenResponse(
    val id: Long,
    val numeroInterno: Long = 0L,
    val numeroDia: Int = 0,
    val tipoVenta: String = "",
    val estadoVenta: String = "",
    val estadoLogistico: String = "",
    val estadoPago: String? = null,
    val modalidadPago: String = "CONTADO",
    val clienteId: Long? = null,
    val nombreCliente: String? = null,
    val nombreNegocio: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val total: Decimal = Decimal.ZERO,
    val creadoPorNombre: String? = null,
    val confirmadoPorNombre: String? = null,
    val fechaCreacion: String = "",
    val fechaVenta: String? = null,
    val nombreReferencia: String? = null,
    val numeroDocumento: String? = null,
    val fechaVencimiento: String? = null,
    val facturadoFel: Boolean = false,
    val estadoCertificacion: String? = null
)
