/*
 * Immutable form state; monto and both motivo texts each carry a nullable error string, amounts
 * start null, and tipoAjuste starts at AUMENTO.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

data class ClienteCreditoFormState(
    val monto: Long? = null,
    val montoError: String? = null,
    val tipoAjuste: String = "AUMENTO",
    val nuevoLimiteReactivar: Long? = null,
    val motivo: String = "",
    val motivoError: String? = null,
    val motivoBloqueo: String = "",
    val motivoBloqueoError: String? = null
)
