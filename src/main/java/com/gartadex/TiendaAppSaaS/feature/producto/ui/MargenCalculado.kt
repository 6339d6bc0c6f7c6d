package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Margen calculado a partir del precio y el costo de la presentación.
 *
 * @param margenPct ganancia sobre el precio; null si no se puede calcular.
 * @param markupPct ganancia sobre el costo; null si no se puede calcular.
 */
class MargenCalculado(
    val precio: Decimal,
    val costoPresentacion: Decimal,
    val ganancia: Decimal,
    val margenPct: Double?,
    val markupPct: Double?,
)
