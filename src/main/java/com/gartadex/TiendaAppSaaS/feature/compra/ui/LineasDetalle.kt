package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Miniaturas y navegación a producto por línea para el detalle de compra.
 */
class LineasDetalle(
    val thumbs: Map<Long, String>,
    val onVerProducto: ((Long) -> Unit)?,
    /** Si se puede abrir el producto desde las filas. */
    val puedeVerProducto: Boolean,
    /**
     * Productos con vencimiento. Vacío = ninguno.
     */
    val conVencimiento: Set<Long> = emptySet(),
)
