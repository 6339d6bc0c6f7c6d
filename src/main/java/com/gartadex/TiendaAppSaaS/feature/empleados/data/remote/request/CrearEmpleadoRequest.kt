package com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.request

import kotlinx.serialization.Serializable

/** Solicitud para crear un empleado (POST empleados). */
@Serializable
data class CrearEmpleadoRequest(
    val nombres: String,
    val apellidos: String,
    val dpi: String? = null,
    val fechaNacimiento: String? = null,
    val telefono: String? = null,
    val email: String? = null,
    val direccion: String? = null,
    val cargo: String? = null,
    val departamento: String? = null,
    val tipoEmpleado: String,
    val tipoContrato: String,
    val fechaIngreso: String,
)
