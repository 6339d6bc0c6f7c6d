/*
 * Serializable payload carrying required nombre and abreviatura; codigoSistema, descripcion and
 * icono are optional and default to null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields missing from incoming JSON decode to null, and default Json settings omit null defaults
 * when encoding.
 */
@Serializable
data class CrearUnidadMedidaRequest(
    val nombre: String,
    val abreviatura: String,
    val codigoSistema: String? = null,
    val descripcion: String? = null,
    val icono: String? = null
)
