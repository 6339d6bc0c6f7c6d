/*
 * Prints a sale document, passes whether it succeeded to `imp.sonar`, then maps the printer's
 * `Result` into `impresion` for the UI.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import kotlinx.coroutines.flow.update

internal suspend fun ConfirmarBorradorViewModel.imprimirDocumento(imp: ImpresoraTickets, documento: VentaDetalleResponse) {
    try {
        // Failure normally comes back inside the `Result`; an exception thrown here instead skips
        // `sonar` and the state update but still reaches `finally`.
        val resultado = imp.imprimirVenta(documento)
        imp.sonar(resultado.isSuccess)
        _uiState.update {
            // On failure only an `ImpresoraException` supplies `tipoConexion`; any other exception
            // gives null there, and a null message falls back to the fixed text.
            it.copy(
                impresion = resultado.fold(
                    onSuccess = { EstadoImpresion.Exito },
                    onFailure = { e ->
                        EstadoImpresion.Error(
                            e.message ?: "Error al imprimir",
                            (e as? ImpresoraException)?.tipoConexion,
                        )
                    },
                ),
            )
        }
    } finally {
        // Libera `imprimiendo` tanto al terminar como si algo lanza.
        imprimiendo = false
    }
}
