package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo para editar una caja física; igual que el alta pero sin código.
 */
@Serializable
data class ActualizarCajaFisicaRequest(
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
