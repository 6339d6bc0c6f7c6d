package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response

import kotlinx.serialization.Serializable

/** Elemento del listado de cajas físicas: incluye bloqueo, dispositivo y estado operativo. */
@Serializable
data class CajaFisicaListResponse(
    val id: Long,
    val codigo: String = "",
    val nombre: String = "",
    val estado: String? = null,
    val bloqueadaPorAdmin: Boolean? = null,
    val dispositivoNombre: String? = null,
    val dispositivoUuid: String? = null,
    val modoDispositivo: String? = null,
    val esDefault: Boolean? = null,
    val estadoOperativo: String? = null,
    val aperturaActivaId: Long? = null,
    val nombreCajero: String? = null
)
