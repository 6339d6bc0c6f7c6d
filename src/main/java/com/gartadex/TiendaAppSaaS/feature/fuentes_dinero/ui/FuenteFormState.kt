/*
 * Holds a money-source form's input text, flags and per-field error messages as an immutable
 * value. Validating returns a copy with each error set or cleared. esValido only reads those
 * errors, so it reflects the last validar or validarEdicion call, and a new state reports valid
 * before any validation.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente

data class FuenteFormState(
    val codigo: String = "",
    val nombre: String = "",
    val tipoFuente: TipoFuente? = null,
    val descripcion: String = "",
    val permiteIngresos: Boolean = true,
    val permiteEgresos: Boolean = true,
    val porcentajeComision: String = "0",
    val aplicaComisionPos: Boolean = false,

    val codigoError: String? = null,
    val nombreError: String? = null,
    val tipoFuenteError: String? = null,
    val porcentajeComisionError: String? = null
) {
    val esValido get() = codigoError == null && nombreError == null && tipoFuenteError == null && porcentajeComisionError == null

    /**
     * Commission is checked only when the type is BANCO and aplicaComisionPos is true, so an
     * EFECTIVO source with "abc" gets no commission error.
     */
    fun validar(): FuenteFormState = copy(
        codigoError = if (codigo.isBlank()) "El código es obligatorio." else null,
        nombreError = if (nombre.isBlank()) "El nombre es obligatorio." else null,
        tipoFuenteError = if (tipoFuente == null) "Debe seleccionar un tipo de fuente." else null,
        porcentajeComisionError = if (tipoFuente == TipoFuente.BANCO && aplicaComisionPos) validarComision(porcentajeComision) else null
    )

    /**
     * Edit mode clears the code and type errors and checks commission for any BANCO source,
     * ignoring aplicaComisionPos.
     */
    fun validarEdicion(): FuenteFormState = copy(
        codigoError = null,
        nombreError = if (nombre.isBlank()) "El nombre es obligatorio." else null,
        tipoFuenteError = null,
        // En edición, si es banco, validamos la comisión
        porcentajeComisionError = if (tipoFuente == TipoFuente.BANCO) validarComision(porcentajeComision) else null
    )

    companion object {
        fun fromResponse(fuente: FuenteDineroResponse): FuenteFormState = fuente.toFormState()
    }
}
