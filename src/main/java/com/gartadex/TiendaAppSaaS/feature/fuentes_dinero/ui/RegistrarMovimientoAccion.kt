/*
 * Sends one movement from the validated form through the MovimientoFuenteRepository call that
 * matches form.tipo. Each branch passes the caller's idempotency key, the selected fuente and the
 * Decimal amount. The repository result comes back untyped to the caller's callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.MovimientoSimpleRequest
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.request.TransferenciaFuenteRequest

/**
 * Holds everything needed for one submission; invoking it suspends on the repository call.
 */
internal class RegistrarMovimientoAccion(private val form: MovimientoFormState, private val viewModel: FuentesViewModel, private val key: String, private val fuenteId: Long, private val decimal: Decimal, private val descripcion: String) : suspend () -> Any? {
    override suspend operator fun invoke(): Any? {
        return when (form.tipo) {
            // An opening balance with no description is sent as "Saldo inicial" and tagged
            // SALDO_INICIAL.
            TipoMovimientoForm.SALDO_INICIAL -> {
                viewModel.movimientoRepository.registrarSaldoInicial(
                    key,
                    MovimientoSimpleRequest(
                        fuenteDineroId = fuenteId,
                        monto = decimal,
                        descripcion = descripcion.ifBlank { "Saldo inicial" },
                        origenTipo = "SALDO_INICIAL"
                    )
                )
            }

            // Incomes go as simple requests with origin AJUSTE_MANUAL, and the description may be
            // empty here.
            TipoMovimientoForm.INGRESO -> {
                viewModel.movimientoRepository.registrarIngreso(
                    key,
                    MovimientoSimpleRequest(
                        fuenteDineroId = fuenteId,
                        monto = decimal,
                        descripcion = descripcion,
                        origenTipo = "AJUSTE_MANUAL"
                    )
                )
            }

            // Expenses use the same request shape; the reduceSaldo check, where it applies, runs
            // in registrarMovimiento before this.
            TipoMovimientoForm.EGRESO -> {
                viewModel.movimientoRepository.registrarEgreso(
                    key,
                    MovimientoSimpleRequest(
                        fuenteDineroId = fuenteId,
                        monto = decimal,
                        descripcion = descripcion,
                        origenTipo = "AJUSTE_MANUAL"
                    )
                )
            }

            // The selected fuente is the origin. fuenteDestinoId must be set, since a null throws
            // at the !!.
            TipoMovimientoForm.TRANSFERENCIA -> {
                viewModel.movimientoRepository.registrarTransferencia(
                    key,
                    TransferenciaFuenteRequest(
                        fuenteOrigenId = fuenteId,
                        fuenteDestinoId = form.fuenteDestinoId!!,
                        monto = decimal,
                        descripcion = descripcion
                    )
                )
            }

            // Positive adjustments use the same simple request and AJUSTE_MANUAL origin.
            TipoMovimientoForm.AJUSTE_POSITIVO -> {
                viewModel.movimientoRepository.registrarAjustePositivo(
                    key,
                    MovimientoSimpleRequest(
                        fuenteDineroId = fuenteId,
                        monto = decimal,
                        descripcion = descripcion,
                        origenTipo = "AJUSTE_MANUAL"
                    )
                )
            }

            // Negative adjustments follow the same shape and go to registrarAjusteNegativo.
            TipoMovimientoForm.AJUSTE_NEGATIVO -> {
                viewModel.movimientoRepository.registrarAjusteNegativo(
                    key,
                    MovimientoSimpleRequest(
                        fuenteDineroId = fuenteId,
                        monto = decimal,
                        descripcion = descripcion,
                        origenTipo = "AJUSTE_MANUAL"
                    )
                )
            }
        }
    }
}
