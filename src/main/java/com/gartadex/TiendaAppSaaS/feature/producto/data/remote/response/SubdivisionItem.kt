/*
 * Serializable record; every field has a default, so each may be absent.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class SubdivisionItem(
    val id: Long = 0,
    val nombre: String = "",
    val cantidad: Int = 0
)
