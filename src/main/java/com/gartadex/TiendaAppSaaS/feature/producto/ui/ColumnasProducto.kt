package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Proporciones de las columnas de productos; en modo compacto el nombre ocupa más. */
internal class ColumnasProducto(val compacta: Boolean) {
    /**
     * Across these six columns, compact gives the name 5 of 10.5 (about 48%); otherwise 2.8 of 8.3
     * (about 34%).
     */
    val nombre = if (compacta) 5f else 2.8f
    val codigo = 1.1f
    val stock = 1.1f
    val costo = 1.1f
    val categoria = 1.1f
    val estado = 1.1f
}
