package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Orientación de impresión de las etiquetas. */
enum class OrientacionEtiqueta(val label: String) {
    /**
     * label is display text; editing it leaves the constant unchanged.
     */
    HORIZONTAL("Horizontal"),
    VERTICAL("Vertical")
}
