/*
 * Models one user-to-company link decoded by kotlinx.serialization; every field except
 * usuarioEmpresaId has a default, so a payload missing those keys still decodes, and the two name
 * parts are joined for display.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class UsuarioResumenResponse(
    val usuarioEmpresaId: Long,
    val usuarioId: Long = 0L,
    val nombres: String = "",
    val apellidos: String = "",
    val email: String? = null,
    val username: String? = null,
    val tipoRegistro: String = "",
    val activo: Boolean = false,
    val verificado: Boolean = false,
    val requiereCambioPassword: Boolean = false,
    val estadoVinculo: Boolean = false,
    val roles: List<String> = emptyList(),
    val fechaUltimoLogin: String? = null,
    val fechaAsignacion: String = "",
    val urlFotoPerfil: String? = null,
) {
    /**
     * This has no backing field, so it is recomputed on each read and left out of serialization;
     * trim drops the joining space when one part is empty, so "Ana" and "" give "Ana".
     */
    val nombreCompleto: String get() = "$nombres $apellidos".trim()
}
