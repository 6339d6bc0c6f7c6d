package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Desglose por presentación de un item del reporte "Precios sin
 * ajustar".
 */
data class PrecioSinAjustarPresentacion(
    val presentacionId: Long,
    val nombre: String,
    val factor: Decimal,
    val precioVenta: Decimal,
    val margenAnteriorPct: Decimal?,
    val margenActualPct: Decimal?,
    val gananciaAnterior: Decimal?,
    val gananciaActual: Decimal?,
    /** Precio sugerido; null si no se pudo calcular. */
    val precioSugerido: Decimal?,
    val aumentoPct: Decimal? = null,
    val costoPresentacion: Decimal? = null,
    val alzaCosto: Decimal? = null,
)
