package com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Empresa disponible para que el usuario la seleccione.
 */
@Serializable
data class EmpresaSeleccionResponse(
    val id: Long,
    val nombreComercial: String = "",
    val codigoUnico: String = "",
    val accesoActivo: Boolean = false,
    val estadoEmpresa: String?,
    val roles: Set<String> = emptySet(),
) {
    /** Solo es seleccionable con acceso activo y estado "activa". */
    val seleccionable: Boolean
        get() = accesoActivo && estadoEmpresa == "activa"
}
