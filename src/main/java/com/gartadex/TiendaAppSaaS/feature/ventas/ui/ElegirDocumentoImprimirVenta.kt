/*
 * Passes det and the chosen ContenidoDocumentoVenta straight to imprimirVenta and returns its
 * Result unchanged, so any printing failure reaches the caller.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta

internal suspend fun ImpresoraTickets.elegirDocumentoImprimirVenta(
    det: VentaDetalleResponse,
    contenido: ContenidoDocumentoVenta
): Result<Unit> = imprimirVenta(det, contenido)
