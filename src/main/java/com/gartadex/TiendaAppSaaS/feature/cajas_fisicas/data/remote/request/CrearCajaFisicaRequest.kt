/*
 * Request body for creating a physical cash register (caja física), serialized with
 * kotlinx.serialization.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be omitted by Kotlin callers and are optional when decoding; the
 * other fields must always be supplied.
 */
@Serializable
data class CrearCajaFisicaRequest(
    val codigo: String,
    val nombre: String,
    val ubicacionDescriptiva: String? = null,
    val modoDispositivo: String,
    val dispositivoUuid: String? = null,
    val nombreDispositivo: String? = null,
    val permiteEfectivo: Boolean,
    val fuenteEfectivoId: Long? = null,
    val permiteTarjeta: Boolean,
    val fuenteTarjetaId: Long? = null,
    val permiteTransferencia: Boolean,
    val fuenteTransferenciaId: Long? = null
)
