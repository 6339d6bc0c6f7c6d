package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto

import kotlinx.serialization.Serializable

// DTO de respuesta de una unidad de medida.

@Serializable
data class UnidadMedidaResponse(
    val id: Long,
    val nombre: String = "",
    val abreviatura: String? = null,
    val codigoSistema: String? = null,
    val descripcion: String? = null,
    val icono: String? = null,
    val activo: Boolean = true,
    val creadoPor: Long? = null,
    val creadoEn: String? = null
)
