package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request

import kotlinx.serialization.Serializable

/** Agrega un producto al conteo. */
@Serializable
data class AgregarItemConteoRequest(
    val productoId: Long
)
