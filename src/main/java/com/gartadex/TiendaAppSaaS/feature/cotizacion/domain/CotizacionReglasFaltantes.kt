package com.gartadex.TiendaAppSaaS.feature.cotizacion.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse

// Formas sin receptor de las reglas de descuento, como las llama CotizacionDocumentoPanel.

fun ajusteLinea(linea: CotizacionDetalleLineaResponse): Decimal? = linea.ajusteLinea()

fun totalesDescuento(lineas: List<CotizacionDetalleLineaResponse>): TotalesDescuentoCotizacion = lineas.totalesDescuento()
