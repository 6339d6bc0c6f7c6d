package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Aviso sobre el precio de la unidad de una presentación FRACCION, con precios
 * sugeridos por debajo y por encima del actual.
 */
data class AvisoPrecioFraccion(
    val mensaje: String,
    /** Precio de la unidad sugerido por DEBAJO del actual. */
    val sugerenciaAbajoCents: Long?,
    /** Precio de la unidad sugerido por ENCIMA del actual. */
    val sugerenciaArribaCents: Long?
)
