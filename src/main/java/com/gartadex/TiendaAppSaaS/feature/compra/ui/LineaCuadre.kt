package com.gartadex.TiendaAppSaaS.feature.compra.ui

/** Línea normalizada mínima para la regla de cuadre. */
data class LineaCuadre(
    val id: Long,
    val claveProducto: Long,
    /** Cantidad × 10000, nullable. */
    val cantidadX10000: Long?,
    /** centavos nullable. */
    val costoCents: Long?,
    val totalCents: Long,
    /** centavos, default 0. */
    val descuentoCents: Long = 0L,
    /** centavos, default 0. */
    val impuestoCents: Long = 0L,
    /** Default true. */
    val sugerible: Boolean = true,
)
