package com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────────────────────────
// REQUESTS
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Request para **crear** un nuevo departamento.
 */
@Serializable
data class CrearDepartamentoRequest(
    val nombre: String,
    val descripcion: String?,
    val icono: String?
)
