/*
 * Retries printing an abono receipt, beeps with the outcome, and advances the abono state's
 * comprobanteFase from the result.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse

internal suspend fun VentaDetalleViewModel.reintentarComprobanteSuspend(
    imp: ImpresoraTickets,
    venta: VentaDetalleResponse,
    abono: VentaPagoDetalleItemResponse,
    ventaId: Long?,
) {
    val resultado = imp.imprimirComprobanteAbono(venta, abono)
    imp.sonar(resultado.isSuccess)
    if (_uiState.value.ventaId != ventaId) return
    // The result is dropped unless the phase is still IMPRIMIENDO, so a late result cannot
    // overwrite a phase that changed during printing.
    if (_uiState.value.abono?.comprobanteFase != ComprobanteFase.IMPRIMIENDO) return
    // Success hands off to cerrarTrasComprobante, and failure sets ERROR with the message or a
    // default text, plus tipoConexion when the exception is an ImpresoraException.
    resultado.fold(
        onSuccess = { cerrarTrasComprobante() },
        onFailure = { e ->
            actualizarAbono {
                it.copy(
                    comprobanteFase = ComprobanteFase.ERROR,
                    comprobanteError = EstadoImpresion.Error(
                        e.message ?: "Error al imprimir",
                        (e as? ImpresoraException)?.tipoConexion,
                    ),
                )
            }
        },
    )
}
