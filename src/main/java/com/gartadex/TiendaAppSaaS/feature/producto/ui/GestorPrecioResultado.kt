package com.gartadex.TiendaAppSaaS.feature.producto.ui

import kotlin.math.roundToLong

data class GestorPrecioResultado(
    // costo + otros gastos.
    val costoBase: Double,
    // precio sin IVA.
    val net: Double,
    val iva: Double,
    val comision: Double,
    val impuestoPeq: Double,
    val ganancia: Double,             // ganancia neta real (negativa si hay pérdida)
    val margenRealPct: Double,        // ganancia sobre el neto (margen)
    val precioFinal: Double,
    val esGeneral: Boolean,           // régimen general (con IVA)
    val valido: Boolean,              // precio finito y positivo
) {
    /**
     * An invalid price gives 0 cents, so NaN never reaches roundToLong, which throws on NaN.
     */
    fun precioFinalCents(): Long = if (valido) (precioFinal * 100.0).roundToLong() else 0L
}
