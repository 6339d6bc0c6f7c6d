package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo de POST inventario/conteos: la bodega a revisar; los productos se agregan después como ítems.
 */
@Serializable
data class CrearRevisionConteoRequest(
    val bodegaId: Long,
    val esInicial: Boolean = false,
    val asignadoA: Long? = null,
    val observacion: String? = null
)
