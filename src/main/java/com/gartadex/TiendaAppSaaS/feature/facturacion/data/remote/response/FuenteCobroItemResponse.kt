/*
 * Deserialized funding-source entry whose defaults cover absent JSON fields, with a derived
 * operating-cash flag and a composite key built from its fields.
 */
package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class FuenteCobroItemResponse(
    val fuenteDineroId: Long? = null,
    val aperturaCajaId: Long? = null,
    val tipoFuente: String = "",
    val nombre: String = "",
    val cajeroNombre: String? = null,
    val sesionActiva: Boolean = false,
    val tiposPago: List<String> = emptyList()
) {
    val esCajaOperativa: Boolean
        get() = tipoFuente == "CAJA_OPERATIVA"

    /**
     * Null ids print as "null", so "CAJA_OPERATIVA", 5, null, "Caja" gives
     * "CAJA_OPERATIVA_5_null_Caja".
     */
    val stableKey: String
        get() = "${tipoFuente}_${fuenteDineroId}_${aperturaCajaId}_$nombre"
}
