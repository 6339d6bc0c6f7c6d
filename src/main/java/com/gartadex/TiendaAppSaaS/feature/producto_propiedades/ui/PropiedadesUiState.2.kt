package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad

/**
 * Unknown or null tipoDato falls back to TEXTO. A null esFiltrable or estado counts as true, a
 * null generaVariante as false, and a blank icono becomes null.
 */
fun PropiedadProductoResponse.toForm(): PropiedadFormState = PropiedadFormState(
    nombre = nombre,
    tipoDato = TipoDatoPropiedad.fromWire(tipoDato) ?: TipoDatoPropiedad.TEXTO,
    unidadMedida = unidadMedida.orEmpty(),
    icono = icono?.takeIf { it.isNotBlank() },
    esFiltrable = esFiltrable != false,
    generaVariante = generaVariante == true,
    activo = estado != false,
)

/** "rojo, Azul\nVERDE" → ["ROJO", "AZUL", "VERDE"]. */
fun parseOpciones(input: String): List<String> =
    input.split(',', '\n')
        .map { it.trim().uppercase() }
        .filter { it.isNotEmpty() }
