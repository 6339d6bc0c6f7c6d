/*
 * Holds the editable company form fields, including optional service hours split into one or two
 * time slots, and per-field error messages. The state is immutable: validar recomputes both errors
 * into a copy, while esValido only reads the stored errors. Call esValido on the result of validar
 * so that it reflects current input. Schedule rules apply only while horarioRestringido is true.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.model

import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioCalculator

/**
 * Defaults select every day from 1 to 7, with zero tolerance and 120 minutes of grace.
 */
data class EmpresaFormState(
    val nombreComercial: String = "",
    val nit: String = "",
    val nombreFiscal: String = "",
    val direccionFiscal: String = "",
    val telefonoContacto: String = "",
    val correoContacto: String = "",
    val regimenFiscal: RegimenFiscal? = null,
    val idioma: String = "",
    val zonaHoraria: String = "",
    val colorSeed: String? = null,
    val horarioRestringido: Boolean = false,
    val horarioInicio1: String = "",
    val horarioFin1: String = "",
    val horarioInicio2: String = "",
    val horarioFin2: String = "",
    val horarioFranja2Visible: Boolean = false,
    val horarioDias: Set<Int> = (1..7).toSet(),
    val horarioToleranciaMin: Int = 0,
    val horarioGraciaCajaMin: Int = 120,
    val nombreComercialError: String? = null,
    val horarioError: String? = null,
) {
    // Verdadero si no hay errores de validación activos
    fun esValido() = nombreComercialError == null && horarioError == null

    // Run validations and return updated state.
    // NOTE: nombreFiscal is NOT validated here.
    fun validar(): EmpresaFormState {
        val errNombreComercial = if (nombreComercial.isBlank()) "Requerido" else null
        // With the restriction off, horarioError is cleared even when the slot fields hold invalid
        // values.
        val errHorario = if (horarioRestringido) errorHorario() else null
        return copy(
            nombreComercialError = errNombreComercial,
            horarioError         = errHorario,
        )
    }

    /**
     * Returns only the first rule that fails, in check order, or null. For example, start and end
     * both "08:00" give the equal-bounds message.
     */
    private fun errorHorario(): String? {
        if (horarioInicio1.isBlank() || horarioFin1.isBlank())
            return "Define la franja principal"
        if (horarioDias.isEmpty())
            return "Elige al menos un día"
        if (horarioInicio1 == horarioFin1)
            return "El inicio y el fin de la franja principal no pueden ser iguales"
        // The second slot is checked only when it is visible and both bounds are filled, so a
        // half-filled second slot passes.
        if (horarioFranja2Visible && horarioInicio2.isNotBlank() && horarioFin2.isNotBlank()) {
            if (horarioInicio2 == horarioFin2)
                return "El inicio y el fin de la segunda franja no pueden ser iguales"
            if (HorarioServicioCalculator.franjasSeTraslapan(
                    horarioInicio1, horarioFin1,
                    horarioInicio2, horarioFin2
                )
            )
                return "Las dos franjas se traslapan"
        }
        return null
    }
}
