/*
 * Defines the sort orders for presentations and maps a saved key back to one of them.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/** Orden de presentaciones en el POS. */
internal enum class OrdenPresentacionPos {
    PRECIO_ASC,
    PRECIO_DESC,
    CANTIDAD,
    NOMBRE;

    companion object {
        /**
         * The key must match the enum name exactly, case included; a null or unknown key falls
         * back to PRECIO_ASC.
         */
        fun desdeKey(key: String?): OrdenPresentacionPos =
            entries.firstOrNull { it.name == key } ?: PRECIO_ASC
    }
}
