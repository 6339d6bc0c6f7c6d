/*
 * Sends one reversal under the given idempotency key. Outgoing transfers go to
 * revertirTransferencia and every other movement goes to revertirMovimiento, and the repository
 * result comes back untyped.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.RevertirMovimientoRequest

internal class ConfirmarAnularMovimiento(private val esTransferenciaSalida: Boolean, private val viewModel: FuentesViewModel, private val key: String, private val request: RevertirMovimientoRequest) : suspend () -> Any? {
    override suspend operator fun invoke(): Any? {
        return if (esTransferenciaSalida) viewModel.movimientoRepository.revertirTransferencia(key, request) else viewModel.movimientoRepository.revertirMovimiento(key, request)
    }
}
