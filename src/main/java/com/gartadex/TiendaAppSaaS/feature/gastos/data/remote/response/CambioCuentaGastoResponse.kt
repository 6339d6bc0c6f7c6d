/*
 * Holds one account-change record as decoded by kotlinx.serialization, pairing the previous and
 * new account code and name with a date and user name.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so JSON that omits any of these keys still decodes.
 */
@Serializable
data class CambioCuentaGastoResponse(
    val fecha: String? = null,
    val usuarioNombre: String? = null,
    val cuentaAnteriorCodigo: String? = null,
    val cuentaAnteriorNombre: String? = null,
    val cuentaNuevaCodigo: String? = null,
    val cuentaNuevaNombre: String? = null
)
