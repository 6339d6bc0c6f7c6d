/*
 * Hands det to imprimirEstadoCuenta and returns its Result unchanged, so failures reach the
 * caller.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

private suspend fun ImpresoraTickets.imprimirEstadoCuentaDetalle(det: VentaDetalleResponse): Result<Unit> =
    imprimirEstadoCuenta(det)
