package com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request

import kotlinx.serialization.Serializable

// Data classes para Bodega feature

@Serializable
data class CrearBodegaRequest(
    val codigo: String,
    val nombre: String,
    val tipoBodega: String,
    val ubicacion: String? = null,
    val descripcion: String? = null,
    val permiteVentaDirecta: Boolean? = null,
    val esPrincipal: Boolean? = null
)
