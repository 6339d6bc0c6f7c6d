/*
 * Carries one company record decoded from remote JSON: id, name, code, access state, roles,
 * branding and whether it is current.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id; any other absent key takes its default, null or false.
 */
@Serializable
data class MiEmpresaResponse(
    val id: Long,
    val nombreComercial: String? = null,
    val codigoUnico: String? = null,
    val accesoActivo: Boolean = false,
    val estadoEmpresa: String? = null,
    val roles: List<String>? = null,
    val colorSeed: String? = null,
    val urlLogo: String? = null,
    val actual: Boolean = false,
    val motivoSinAcceso: String? = null
)
