package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

/** Redondeo comercial aplicado al final del cálculo; jamás intermedio. */
enum class RedondeoPrecio(val titulo: String, val centavos: Long) {
    /**
     * Step 1 is skipped by calcular, leaving the price unchanged.
     */
    NINGUNO("Sin redondeo", 1),
    MEDIO("Q0.50", 50),
    ENTERO("Q1.00", 100),
}
