/*
 * Holds one cash register entry decoded from a remote JSON response: its identity and settings,
 * plus its current operating state and any active opening.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every property except id has a default, so JSON missing those keys still decodes with empty
 * strings, false or null, while a missing id makes decoding fail.
 */
@Serializable
data class CajaAperturaItemResponse(
    val id: Long,
    val codigo: String = "",
    val nombre: String = "",
    val estado: String = "",
    val modoDispositivo: String? = null,
    val bloqueadaPorAdmin: Boolean = false,
    val dispositivoNombre: String? = null,
    val esDefault: Boolean? = null,

    val estadoOperativo: String? = null,
    val aperturaActivaId: Long? = null,
    val nombreCajero: String? = null,
    val fechaAperturaDesde: String? = null,
    val esDispositivoAsignado: Boolean = false,
    val esAperturaPropia: Boolean = false
)
