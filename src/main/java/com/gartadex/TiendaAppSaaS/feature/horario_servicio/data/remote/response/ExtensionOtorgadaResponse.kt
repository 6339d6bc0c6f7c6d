/*
 * Serializable response holding an expiry as unparsed text, a duration in minutes and a list of
 * ids, each of which may be null.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class ExtensionOtorgadaResponse(
    val expira: String? = null,
    val duracionMinutos: Int? = null,
    val usuarioEmpresaIds: List<Long>? = null
)
