package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Certifica una venta como DTE. Sin [ventaDetalleIds] se certifica la venta completa; el
 * receptor "CF" es Consumidor Final.
 */
@Serializable
data class CertificarFelRequest(
    val ventaId: Long,
    val ventaDetalleIds: List<Long>? = null,
    val receptorNit: String,
    val receptorNombre: String? = null,
    val receptorCorreo: String? = null,
    val usarFechaActual: Boolean = false,
)
