package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import kotlinx.serialization.Serializable

/** Completa los datos de un abono con tarjeta o transferencia. */
@Serializable
data class ActualizarDatosAbonoRequest(
    val metodoPagoTerminacion: String? = null,
    val referenciaPago: String? = null,
)
