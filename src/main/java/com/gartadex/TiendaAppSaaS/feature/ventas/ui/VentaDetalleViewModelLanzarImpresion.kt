/*
 * Runs a print action on a ticket printer, beeps according to the Result, and maps it into
 * EstadoImpresion when the viewed sale is unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import kotlinx.coroutines.flow.update

internal suspend fun VentaDetalleViewModel.lanzarImpresionSuspend(
    accion: suspend (ImpresoraTickets) -> Result<Unit>,
    imp: ImpresoraTickets,
    ventaId: Long?,
) {
    try {
    val resultado = accion(imp)
    imp.sonar(exito = resultado.isSuccess)
    // sonar runs before this check, so the beep sounds even after the user leaves the sale.
    if (_uiState.value.ventaId != ventaId) return
    _uiState.update {
        it.copy(
            impresion = resultado.fold(
                onSuccess = { EstadoImpresion.Exito },
                onFailure = { ex ->
                    EstadoImpresion.Error(
                        ex.message ?: "Error al imprimir",
                        (ex as? ImpresoraException)?.tipoConexion,
                    )
                },
            ),
        )
    }
    } finally {
        // The finally clears imprimiendo even when accion throws or the sale changed, so the flag
        // never stays set.
        imprimiendo = false
    }
}
