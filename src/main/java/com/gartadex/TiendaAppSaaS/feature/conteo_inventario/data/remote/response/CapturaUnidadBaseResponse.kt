/*
 * Serializable base-unit record whose fields all default to null, so JSON missing any key still
 * decodes.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class CapturaUnidadBaseResponse(
    val unidadMedidaId: Long? = null,
    val nombre: String? = null,
    val abreviatura: String? = null
)
