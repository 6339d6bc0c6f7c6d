/*
 * Holds one property form's values as an immutable snapshot; a new form defaults to a filterable,
 * active, non-variant text property. The opciones list holds the options, and opcionInput holds
 * separate text.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad

data class PropiedadFormState(
    val nombre: String = "",
    val tipoDato: TipoDatoPropiedad = TipoDatoPropiedad.TEXTO,
    val unidadMedida: String = "",
    val icono: String? = null,
    val esFiltrable: Boolean = true,
    val generaVariante: Boolean = false,
    val opciones: List<String> = emptyList(),
    val opcionInput: String = "",
    val activo: Boolean = true
) {
    /**
     * True only when nombre has non-whitespace text and, if generaVariante is set, opciones is
     * non-empty; e.g. nombre "Talla", generaVariante true, no opciones gives false.
     */
    val esValidoCrear: Boolean
        get() = nombre.isNotBlank() && (!generaVariante || opciones.isNotEmpty())
}
