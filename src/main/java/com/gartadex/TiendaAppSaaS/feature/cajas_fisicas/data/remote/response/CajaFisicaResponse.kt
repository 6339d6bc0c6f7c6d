package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response

import kotlinx.serialization.Serializable

// ══════════════════════════════════════════════════════════════════════════════
// RESPONSE
// ══════════════════════════════════════════════════════════════════════════════

@Serializable
data class CajaFisicaResponse(
    val id: Long,
    val codigo: String = "",
    val nombre: String = "",
    val ubicacionDescriptiva: String? = null,
    val modoDispositivo: String? = null,
    val dispositivoUuid: String? = null,
    val dispositivoNombre: String? = null,
    val estado: String? = null,
    val estadoOperativo: String? = null,
    val bloqueadaPorAdmin: Boolean? = null,
    val motivoBloqueo: String? = null,
    val esDefault: Boolean? = null,
    val permiteEfectivo: Boolean? = null,
    val fuenteEfectivoId: Long? = null,
    val fuenteEfectivoNombre: String? = null,
    val permiteTarjeta: Boolean? = null,
    val fuenteTarjetaId: Long? = null,
    val fuenteTarjetaNombre: String? = null,
    val permiteTransferencia: Boolean? = null,
    val fuenteTransferenciaId: Long? = null,
    val fuenteTransferenciaNombre: String? = null,
    val eliminado: Boolean? = null,
    val fechaCreacion: String? = null,
    val fechaActualizacion: String? = null
)
