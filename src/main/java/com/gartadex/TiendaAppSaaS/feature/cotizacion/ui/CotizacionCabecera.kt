/*
 * Header data for one quote: its id, document and state, a separate vencida flag, the client,
 * dates kept as strings, and Decimal totals; referencia, creadoPor, fechaCreacion and
 * fechaVencimiento may be null.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion

data class CotizacionCabecera(
    val id: Long,
    val documento: String,
    val estado: EstadoCotizacion,
    val vencida: Boolean,
    val cliente: String,
    val referencia: String?,
    val creadoPor: String?,
    val fechaCreacion: String?,
    val fechaEmision: String,
    val fechaVencimiento: String?,
    val subtotal: Decimal,
    val totalImpuesto: Decimal,
    val total: Decimal,
)
