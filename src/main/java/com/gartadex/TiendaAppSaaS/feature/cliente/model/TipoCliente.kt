/*
 * Client types, each pairing a string value with a display label.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.model

enum class TipoCliente(val value: String, val etiqueta: String) {
    REGULAR("REGULAR", "Regular"),
    FRECUENTE("FRECUENTE", "Frecuente"),
    MAYORISTA("MAYORISTA", "Mayorista"),
    VIP("VIP", "VIP");

    companion object {
        /**
         * Null or unmatched values fall back to REGULAR.
         */
        fun from(value: String?) = entries.firstOrNull { it.value == value } ?: REGULAR
    }
}
