/*
 * Holds the bodega form's values and validation messages. validar returns a copy with both errors
 * recomputed, and esValido reads only the stored errors, so it reflects the current input only
 * after validar runs.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import com.gartadex.TiendaAppSaaS.feature.bodega.model.TipoBodega

/** Estado del formulario de bodega. */
data class BodegaFormState(
    val codigo: String = "",
    val nombre: String = "",
    val tipoBodega: String = TipoBodega.SALA_VENTAS.value,
    val ubicacion: String = "",
    val descripcion: String = "",
    val permiteVentaDirecta: Boolean = false,
    val esPrincipal: Boolean = false,
    val codigoError: String? = null,
    val nombreError: String? = null
) {
    fun validar(): BodegaFormState = copy(
        codigoError = when {
            // The blank check comes first, so a code of 40 spaces reports "requerido" rather than
            // the length error.
            codigo.isBlank() -> "El código es requerido"
            codigo.length > 30 -> "Máximo 30 caracteres"
            else -> null
        },
        nombreError = when {
            nombre.isBlank() -> "El nombre es requerido"
            nombre.length > 120 -> "Máximo 120 caracteres"
            else -> null
        }
    )

    val esValido: Boolean get() = codigoError == null && nombreError == null
}
