/*
 * Names the two ways a repeated item can be handled, read back from a stored key.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

enum class ComportamientoItemDuplicado {
    INCREMENTAR, NUEVA_LINEA;
    companion object {
        /**
         * A null or unrecognized key, including a different letter case, falls back to
         * INCREMENTAR.
         */
        fun desdeKey(key: String?) = entries.firstOrNull { it.name == key } ?: INCREMENTAR
    }
}
