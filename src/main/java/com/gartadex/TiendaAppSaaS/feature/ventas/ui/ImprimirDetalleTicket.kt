/*
 * Prints det through imprimirVenta without a content argument and returns its Result unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

internal suspend fun ImpresoraTickets.imprimirDetalleTicket(det: VentaDetalleResponse): Result<Unit> =
    imprimirVenta(det)
