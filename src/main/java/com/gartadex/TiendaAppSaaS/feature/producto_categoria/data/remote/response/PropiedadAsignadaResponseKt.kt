/*
 * Converts between PropiedadProductoResponse and PropiedadAsignadaResponse in both directions.
 * JvmName fixes the class name Java callers see for these extension functions.
 */
@file:JvmName("PropiedadAsignadaResponseKt")

package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse

/**
 * origen comes from the caller, not from the source object, and id becomes propiedadId.
 */
fun PropiedadProductoResponse.aPropiedadAsignada(origen: String): PropiedadAsignadaResponse {
    return PropiedadAsignadaResponse(
        propiedadId = id, nombre = nombre, tipoDato = tipoDato, unidadMedida = unidadMedida, icono = icono, generaVariante = generaVariante, origen = origen, opciones = opciones
    )
}

/**
 * The arguments are positional, so their order must match PropiedadProductoResponse's constructor.
 * origen is dropped, two slots get null and one gets true, so a round trip loses origen.
 */
fun PropiedadAsignadaResponse.aPropiedadProducto(): PropiedadProductoResponse {
    return PropiedadProductoResponse(
        propiedadId, nombre, tipoDato, unidadMedida, icono, null, generaVariante, true, null, opciones
    )
}
