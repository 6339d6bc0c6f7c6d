/*
 * Holds an expense record as a serializable payload: an account, optional branch and supplier
 * details, a date string and a list of payments.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Only the account id, description, date and payments are required, and every other field defaults
 * to null when omitted.
 */
@Serializable
data class RegistrarGastoRequest(
    val cuentaContableId: Int,
    val sucursalId: Long? = null,
    val proveedorDescripcion: String? = null,
    val descripcion: String,
    val observacion: String? = null,
    val referenciaExterna: String? = null,
    val fechaGasto: String,
    val pagos: List<PagoGastoRequest>
)
