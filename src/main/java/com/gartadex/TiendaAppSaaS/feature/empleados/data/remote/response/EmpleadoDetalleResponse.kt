/*
 * Describes one employee's full record as decoded by kotlinx.serialization, plus a derived full
 * name.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id has no default, so the payload must always carry it. Missing fields fall back to empty
 * text, false or null.
 */
@Serializable
data class EmpleadoDetalleResponse(
    val id: Long,
    val codigoEmpleado: String = "",
    val usuarioId: Long? = null,
    val usuarioEmpresaId: Long? = null,
    val username: String? = null,
    val tieneAccesoSistema: Boolean = false,
    val tieneCredencialActiva: Boolean = false,
    val credencialId: Long? = null,
    val credencialEstado: String? = null,
    val uuidCredencial: String? = null,
    val nombres: String = "",
    val apellidos: String = "",
    val dpi: String? = null,
    val fechaNacimiento: String? = null,
    val fotoPerfil: String? = null,
    val telefono: String? = null,
    val email: String? = null,
    val direccion: String? = null,
    val cargo: String? = null,
    val departamento: String? = null,
    val tipoEmpleado: String = "",
    val tipoContrato: String = "",
    val fechaIngreso: String = "",
    val fechaBaja: String? = null,
    val estado: String = "",
    val creadoPor: String? = null,
    val actualizadoPor: String? = null,
    val fechaCreacion: String? = null,
    val fechaActualizacion: String? = null
) {
    /**
     * Rebuilt on each read and not serialized, since it has no backing field. Nombres "Ana" with
     * empty apellidos gives "Ana " with a trailing space.
     */
    val nombreCompleto: String get() = "$nombres $apellidos"
}
