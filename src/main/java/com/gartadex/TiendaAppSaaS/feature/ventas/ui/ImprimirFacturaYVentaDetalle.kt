/*
 * Hands det to imprimirFacturaYVenta and passes its Result back to the caller unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

private suspend fun ImpresoraTickets.imprimirFacturaYVentaDetalle(det: VentaDetalleResponse): Result<Unit> =
    imprimirFacturaYVenta(det)
