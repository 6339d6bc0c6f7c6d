package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Diálogos del producto y de sus presentaciones. */
enum class DialogoProducto {
    NOTA_INTERNA,
    BLOQUEO_VENTA,
    COSTO_REFERENCIA,
    EXISTENCIA,
    DAR_DE_BAJA,
    ELIMINAR_FISICO,
    /**
     * These last three act on a presentation; the others act on the product.
     */
    DESACTIVAR_PRESENTACION,
    REACTIVAR_PRESENTACION,
    ELIMINAR_PRESENTACION
}
