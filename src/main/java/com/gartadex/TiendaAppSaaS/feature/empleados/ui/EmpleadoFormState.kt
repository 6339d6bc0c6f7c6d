/*
 * Holds the employee form's editable fields and per-field error messages as an immutable value.
 * validar returns a copy with every error recomputed from the current input, and esValido reads
 * those error fields. Call validar before esValido so that the error fields match what was typed.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado

data class EmpleadoFormState(
    val nombres: String = "",
    val apellidos: String = "",
    val dpi: String = "",
    val fechaNacimiento: String = "",
    val telefono: String = "",
    val email: String = "",
    val direccion: String = "",
    val cargo: String = "",
    val departamento: String = "",
    val tipoEmpleado: TipoEmpleado = TipoEmpleado.FORMAL,
    val tipoContrato: TipoContrato = TipoContrato.COMPLETO,
    val fechaIngreso: String = "",
    val nombresError: String? = null,
    val apellidosError: String? = null,
    val fechaIngresoError: String? = null,
    val emailError: String? = null,
) {
    /** Corre todas las validaciones y devuelve el estado con errores asignados. */
    fun validar(): EmpleadoFormState = copy(
        nombresError = if (nombres.isBlank()) "El nombre es obligatorio" else null,
        apellidosError = if (apellidos.isBlank()) "El apellido es obligatorio" else null,
        fechaIngresoError = if (fechaIngreso.isBlank()) "La fecha de ingreso es obligatoria" else null,
        emailError = if (email.isNotBlank() && !email.contains("@")) "Email inválido" else null,
    )

    /**
     * Rechecks the three required fields directly, so blank required input fails even if validar
     * never ran; a malformed email fails only through emailError, e.g. email "ab" passes until
     * validar sets that error.
     */
    fun esValido(): Boolean =
        nombresError == null &&
                apellidosError == null &&
                fechaIngresoError == null &&
                emailError == null &&
                nombres.isNotBlank() &&
                apellidos.isNotBlank() &&
                fechaIngreso.isNotBlank()
}
