/*
 * Serializable request body with a unit of measure's new name, abbreviation and optional details.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The optional fields default to null, so callers may leave them out.
 */
@Serializable
data class ActualizarUnidadMedidaRequest(
    val nombre: String,
    val abreviatura: String,
    val codigoSistema: String? = null,
    val descripcion: String? = null,
    val icono: String? = null
)
