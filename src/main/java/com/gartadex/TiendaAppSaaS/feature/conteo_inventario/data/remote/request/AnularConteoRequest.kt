/*
 * Serializable request body with one optional motivo, which defaults to null.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class AnularConteoRequest(val motivo: String? = null)
