/*
 * Keeps every form field as a raw string, empty by default, alongside nullable latitude and
 * longitude error texts that start as null.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

data class SegmentoFormState(
    val nombre: String = "",
    val descripcion: String = "",
    val latitud: String = "",
    val longitud: String = "",
    val radioMetros: String = "",
    val colorHex: String = "",
    val orden: String = "",
    val latitudError: String? = null,
    val longitudError: String? = null
)
