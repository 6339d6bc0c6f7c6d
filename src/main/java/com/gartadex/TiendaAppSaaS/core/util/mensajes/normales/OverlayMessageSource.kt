/*
 * Enumerates the areas an overlay message can originate from, plus Unknown.
 */
package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

enum class OverlayMessageSource {
    Producto,
    Venta,
    Caja,
    Inventario,
    Sesion,

    /** Origen desconocido. */
    Unknown,
}
