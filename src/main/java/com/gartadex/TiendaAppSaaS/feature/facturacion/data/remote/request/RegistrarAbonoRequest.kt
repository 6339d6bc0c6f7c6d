/*
 * Serializable request body with a list of pagos items and an optional aperturaCajaId that
 * defaults to null.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class RegistrarAbonoRequest(
    val aperturaCajaId: Long? = null,
    val pagos: List<PagoVentaItemRequest>
)
