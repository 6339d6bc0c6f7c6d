/*
 * Immutable UI state for one count item, where every field defaults to null or false.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse

data class ProductoDelConteoState(
    val itemId: Long? = null,
    val item: ConteoItemResponse? = null,
    val cargando: Boolean = false,
    val error: String? = null
)
