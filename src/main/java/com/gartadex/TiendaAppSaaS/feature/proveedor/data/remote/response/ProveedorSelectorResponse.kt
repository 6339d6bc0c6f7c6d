/*
 * Carries one supplier entry for a selector, decoded by kotlinx.serialization from a remote
 * response.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id must be present in the input; any other missing key falls back to an empty nombre or
 * null.
 */
@Serializable
data class ProveedorSelectorResponse(
    val id: Long,
    val nombre: String = "",
    val nombreComercial: String? = null,
    val razonSocial: String? = null,
    val nit: String? = null,
    val tagsBusqueda: String? = null,
    val emiteFactura: Boolean? = null,
    val permiteCredito: Boolean? = null,
    val urlImagen: String? = null,
)
