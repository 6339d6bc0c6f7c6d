/*
 * Holds an employee summary decoded by kotlinx.serialization, plus a derived full name.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id is required; other keys may be absent from the JSON and take their defaults.
 */
@Serializable
data class EmpleadoResumenResponse(
    val id: Long,
    val codigoEmpleado: String = "",
    val nombres: String = "",
    val apellidos: String = "",
    val cargo: String? = null,
    val departamento: String? = null,
    val tipoEmpleado: String = "",
    val tipoContrato: String = "",
    val estado: String = "",
    val fechaIngreso: String? = null,
    val fechaBaja: String? = null,
    val tieneAccesoSistema: Boolean = false,
    val tieneCredencialActiva: Boolean = false,
    val fechaCreacion: String? = null,
) {
    /**
     * Recomputed on each read; empty apellidos leaves a trailing space.
     */
    val nombreCompleto: String get() = "$nombres $apellidos"
}
