/*
 * Builds an editable form state from an employee detail response, under a fixed JVM class name.
 */
@file:JvmName("EmpleadoFormStateKt")

package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado

/**
 * Null optional fields become empty strings, and type strings go through the enums' from
 * functions; all error fields keep their null defaults.
 */
fun EmpleadoDetalleResponse.toFormState() = EmpleadoFormState(
    nombres = nombres,
    apellidos = apellidos,
    dpi = dpi ?: "",
    fechaNacimiento = fechaNacimiento ?: "",
    telefono = telefono ?: "",
    email = email ?: "",
    direccion = direccion ?: "",
    cargo = cargo ?: "",
    departamento = departamento ?: "",
    tipoEmpleado = TipoEmpleado.from(tipoEmpleado),
    tipoContrato = TipoContrato.from(tipoContrato),
    fechaIngreso = fechaIngreso,
)
