/*
 * Client segmentation report sent by the server: lists by type and by location, plus new, active
 * and inactive counts, all optional.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class SegmentacionResponse(
    val porTipo: List<SegmentoTipoResponse>? = null,
    val porUbicacion: List<SegmentoUbicacionResponse>? = null,
    val nuevos: Long? = null,
    val activos: Long? = null,
    val inactivos: Long? = null,
)
