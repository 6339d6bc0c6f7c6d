/*
 * Holds a client form's field text as plain strings, plus optional location segment data and
 * per-field error messages that decide whether the form can be submitted.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.cliente.model.TipoCliente

data class ClienteFormState(
    val nombres: String = "",
    val apellidos: String = "",
    val nombreNegocio: String = "",
    val tipoCliente: TipoCliente = TipoCliente.REGULAR,
    val nit: String = "",
    val cui: String = "",
    val telefono: String = "",
    val correo: String = "",
    val direccion: String = "",
    val latitud: String = "",
    val longitud: String = "",
    val observacion: String = "",
    val segmentoUbicacionId: Long? = null,
    val nombreSegmentoUbicacion: String? = null,
    val colorHexSegmentoUbicacion: String? = null,
    val nombresError: String? = null,
    val correoError: String? = null,
    val latitudError: String? = null,
    val longitudError: String? = null
) {

    /**
     * True only when none of the four error fields is set and nombres contains non-whitespace
     * text; other fields left empty, such as correo or the coordinates, do not make it false.
     */
    val esValido: Boolean
        get() = nombresError == null && correoError == null && latitudError == null && longitudError == null
                 && nombres.isNotBlank()
}
