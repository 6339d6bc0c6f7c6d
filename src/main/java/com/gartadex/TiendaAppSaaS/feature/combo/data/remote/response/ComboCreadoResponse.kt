/*
 * Serializable response body that carries only the id of a newly created combo.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class ComboCreadoResponse(
    val id: Long
)
