/*
 * Lists the price-related fields a change can touch, each with a display label, and maps raw names
 * back to entries.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain

enum class CampoPrecio(val label: String) {
    PRECIO_VENTA("Precio de venta"),
    PRECIO_DESCUENTO("Precio de descuento"),
    PRECIO_OFERTA("Precio de oferta"),
    PERMITIR_DESCUENTO("Permitir descuento"),
    ACTIVAR_DESCUENTO_AUTOMATICO("Descuento automático"),
    CANTIDAD_MIN_DESCUENTO_AUTOMATICO("Cantidad mínima para descuento"),
    COMPOSICION("Composición del combo"),
    OTRO("Otro cambio");

    companion object {
        /** Busca el campo por nombre, sin distinguir mayúsculas; si no coincide ninguno, devuelve OTRO. */
        fun desde(valor: String?): CampoPrecio {
            // Trimming and uppercasing let " precio_venta " match PRECIO_VENTA; a null input
            // leaves u null, which matches no name, so it yields OTRO.
            val u = valor?.trim()?.uppercase()
            return entries.firstOrNull { it.name == u } ?: OTRO
        }
    }
}
