/*
 * Groups a product response into five optional sections: the product, its KPIs, and lists of
 * presentation margins, monthly margins and price changes.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import kotlinx.serialization.Serializable

/**
 * The null defaults let kotlinx.serialization decode a payload that leaves out any of these keys.
 */
@Serializable
data class ProductoFichaResponse(
    val producto: FichaProductoResponse? = null,
    val kpis: FichaKpisResponse? = null,
    val presentaciones: List<PresentacionMargenResponse>? = null,
    val margenMensual: List<MargenMensualResponse>? = null,
    val evolucionPrecio: List<EvolucionPrecioResponse>? = null
)
