package com.gartadex.TiendaAppSaaS.feature.cotizacion.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Descuento agregado sobre una lista de líneas: [ajuste] total y el [porcentaje]
 * ponderado por el bruto (Σ ahorro / Σ bruto), no un promedio simple.
 */
data class TotalesDescuentoCotizacion(val ajuste: Decimal, val porcentaje: Int) {
    /** Descuento real (> 1¢). */
    val hayDescuento: Boolean get() = (ajuste - CENTAVO).signum() > 0
    /** "Recargo" = ajuste negativo de más de 1¢ (suma al subtotal). */
    val hayRecargo: Boolean get() = (ajuste + CENTAVO).signum() < 0
}
