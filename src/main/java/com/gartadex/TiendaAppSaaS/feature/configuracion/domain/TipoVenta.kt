package com.gartadex.TiendaAppSaaS.feature.configuracion.domain

/**
 * Tipo de venta del negocio.
 *
 * * [DIRECTA] — el producto se entrega al momento de la compra (supermercado
 *   clásico). Es el valor por defecto.
 * * [CON_PREPARACION] — el pedido se recibe y se alista antes de entregarse al
 *   cliente.
 * * [CON_PREP_Y_ENTREGA] — el pedido se prepara y se envía a la dirección del
 *   cliente.
 */
enum class TipoVenta(
    val key: String,
    val label: String,
    val descripcion: String,
) {
    /**
     * The from() function matches these key strings. Changing one makes previously stored values
     * resolve to DIRECTA.
     */
    DIRECTA(
        key = "DIRECTA",
        label = "Venta directa",
        descripcion = "El producto se entrega al momento de la compra, como en un supermercado.",
    ),
    CON_PREPARACION(
        key = "CON_PREPARACION",
        label = "Con preparación",
        descripcion = "El pedido se recibe y se alista antes de entregarlo al cliente.",
    ),
    CON_PREP_Y_ENTREGA(
        key = "CON_PREP_Y_ENTREGA",
        label = "Con preparación y entrega",
        descripcion = "El pedido se prepara y luego se envía a la dirección del cliente.",
    );

    companion object {
        /**
         * The match is exact and case-sensitive. Any unknown key, including an empty string,
         * yields DIRECTA rather than failing.
         */
        fun from(key: String): TipoVenta = entries.firstOrNull { it.key == key } ?: DIRECTA
    }
}
