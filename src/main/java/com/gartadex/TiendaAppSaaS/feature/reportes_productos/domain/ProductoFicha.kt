/*
 * Bundles a product, its FichaKpis, its PresentacionMargen list and the margenMensual and
 * evolucionPrecio lists into one immutable value.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

data class ProductoFicha(
    val producto: FichaProducto,
    val kpis: FichaKpis,
    val presentaciones: List<PresentacionMargen>,
    val margenMensual: List<MargenMensual>,
    val evolucionPrecio: List<EvolucionPrecio>,
)
