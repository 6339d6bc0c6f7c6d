package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

/** De dónde salió el costo usado para calcular el margen CORRECTO de una venta. */
enum class FuenteCostoCorrecto(val texto: String) {
    /**
     * Each texto is a Spanish phrase that names where the cost came from.
     */
    MISMA_COMPRA("la línea pagada de la misma compra"),
    COMPRA_PAGADA_ANTERIOR("la última compra pagada"),
    COMPRA_PAGADA_SIGUIENTE("la siguiente compra pagada"),
    COSTO_VIGENTE("el costo que tenía antes de la compra"),
}
