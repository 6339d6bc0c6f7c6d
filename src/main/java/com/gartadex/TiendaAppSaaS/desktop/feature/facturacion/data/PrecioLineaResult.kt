package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data

/**
 * Resultado de calcular el precio unitario de una línea dado una cantidad.
 * @property precioUnitario precio aplicado.
 * @property tipoPrecio     REGULAR, VOLUMEN u OFERTA.
 */
data class PrecioLineaResult(
    val precioUnitario: Double,
    val tipoPrecio: String
)
