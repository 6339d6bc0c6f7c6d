/*
 * Pairs a property name with the list of product responses for products using it.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.ProductoUsandoPropiedadResponse

data class PropiedadEnUso(
    val nombre: String,
    val productos: List<ProductoUsandoPropiedadResponse>,
)
