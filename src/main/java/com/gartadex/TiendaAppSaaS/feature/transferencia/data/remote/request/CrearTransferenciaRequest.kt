package com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo de POST inventario/transferencias: bodegas, motivo, referencia y líneas.
 */
@Serializable
data class CrearTransferenciaRequest(
    val bodegaOrigenId: Long,
    val bodegaDestinoId: Long,
    val motivoTraslado: String? = null,
    val referenciaExterna: String? = null,
    val observacion: String? = null,
    val items: List<ItemTransferenciaRequest>
)
