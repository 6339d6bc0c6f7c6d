/*
 * Serializable stock-check result; when fields are absent, it reads as all sufficient with an
 * empty shortage list.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ValidarStockResponse(
    val todoSuficiente: Boolean = true,
    val faltantes: List<ItemSinStockResponse> = emptyList()
)
