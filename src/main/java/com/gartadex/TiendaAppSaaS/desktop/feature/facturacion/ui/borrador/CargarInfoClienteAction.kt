package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteInfoPagoUiModel
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import kotlinx.coroutines.flow.update

import java.util.concurrent.CancellationException

/**
 * Loads the client's payment info into the UI state and discards the result if the active client
 * changed meanwhile.
 */
internal class CargarInfoClienteAction(
    private val clienteId: Long,
    private val clienteRepository: ClienteRepository,
    private val viewModel: VentaBorradorViewModel
) {
    suspend operator fun invoke() {
        // Guard de vigencia: descarta respuestas de selector atrasadas si el cliente
        // activo cambió durante la suspensión del repositorio.
        try {
            val info = clienteRepository.pagoSelector(clienteId)
            // Re-check tras suspensión: shadow val para smart-cast estable
            val clienteIdVigente = viewModel._uiState.value.clienteId
            // A stale response returns without touching the state, so the loading flag is left as
            // it is.
            if (clienteIdVigente != clienteId) return
            // Only the exact string "BLOQUEO" marks the client as blocked; any other value or null
            // does not.
            val bloqueado = info.tipoAjusteCredito == "BLOQUEO"
            val modelo = ClienteInfoPagoUiModel(
                limiteCredito = centavos(info.limiteCredito),
                saldoPendiente = centavos(info.saldoPendiente),
                saldoDisponible = centavos(info.saldoDisponible),
                permiteCredito = info.permiteCredito,
                bloqueadoPorCartera = bloqueado,
                // Sin crédito interno válido aunque el maestro permita crédito.
                sinCreditoInternoDisponible = info.permiteCredito &&
                    centavos(info.limiteCredito) <= 0L,
                observacion = info.observacion
            )
            viewModel._uiState.update { current ->
                current.copy(clienteInfoPago = modelo, isLoadingClienteInfoPago = false)
            }
        } catch (ce: CancellationException) {
            // Rethrown so that cancelling the coroutine is not handled as a load failure.
            throw ce
        } catch (e: Exception) {
            // Limpia la info de pago y el indicador de carga si el cliente sigue vigente.
            viewModel._uiState.update { current ->
                if (current.clienteId != clienteId) current else current.copy(
                    clienteInfoPago = null,
                    isLoadingClienteInfoPago = false
                )
            }
        }
    }
}
