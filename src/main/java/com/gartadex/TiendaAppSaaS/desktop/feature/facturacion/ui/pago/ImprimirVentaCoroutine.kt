package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import kotlinx.coroutines.flow.update

/**
 * Imprime el documento como cotización o como venta según el estado, hace sonar la
 * impresora con el resultado y, si el resultado mostrado sigue siendo el de `uuid`,
 * guarda el estado de impresión (Exito/Error). Libera `imprimiendo` en toda salida.
 */
internal class ImprimirVentaCoroutine(
    private val st: PagoUiState,
    private val imp: ImpresoraTickets,
    private val documento: VentaDetalleResponse,
    private val viewModel: PagoViewModel,
    private val uuid: String
) {
    suspend operator fun invoke() {
        val r = try {
            if (st.esCotizacion) imp.imprimirCotizacion(documento) else imp.imprimirVenta(documento)
        } catch (throwable: Throwable) {
            // Clears the flag before rethrowing so a thrown error or cancellation can't leave
            // printing locked; a failed Result continues below.
            this.viewModel.imprimiendo = false
            throw throwable
        }
        try {
            imp.sonar(r.isSuccess)
            // Another sale may be shown once printing ends; updating only while uuidSync still
            // matches keeps this outcome off that sale.
            if (this.viewModel._uiState.value.resultado?.uuidSync == this.uuid) {
                this.viewModel._uiState.update {
                    it.copy(
                        estadoImpresion = if (r.isSuccess)
                        {
                            EstadoImpresion.Exito
                        }
                        else
                        {
                            // Uses a fixed message when the error has none; connection type stays
                            // null unless it is an ImpresoraException.
                            EstadoImpresion.Error(
                                r.exceptionOrNull()?.message ?: "Error al imprimir",
                                (r.exceptionOrNull() as? ImpresoraException)?.tipoConexion
                            )
                        }
                    )
                }
            }
        } catch (throwable: Throwable) {
            this.viewModel.imprimiendo = false
            throw throwable
        }
        this.viewModel.imprimiendo = false
    }
}
