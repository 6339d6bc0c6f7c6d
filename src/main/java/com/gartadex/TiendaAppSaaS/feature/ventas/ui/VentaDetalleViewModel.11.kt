package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.core.util.maxDecimal
import com.gartadex.TiendaAppSaaS.core.util.minDecimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.DescartarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VentaDetalleViewModel(
    private val repository: VentaRemoteRepository,
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(VentaDetalleUiState())
    private val aritmetica: AritmeticaDecimal = DefaultAritmeticaDecimal()

    private val eventos = Channel<VentaDetalleEvento>(Channel.BUFFERED)

    private fun actualizarDevolucion(
        cambio: (DevolucionFormUi) -> DevolucionFormUi,
    ) {
        // Does nothing when no return form is open.
        _uiState.update { state ->
            state.copy(devolucion = state.devolucion?.let(cambio))
        }
    }

    private fun recalcular(form: DevolucionFormUi): DevolucionFormUi {
        val lineas = form.lineas.map { linea ->
            linea.copy(subtotalDevolver = subtotalLineaDevolucion(linea.cantidad, linea.precioUnitario, linea.descuento))
        }
        val totalPropuesto = lineas.fold(Decimal.ZERO) { acc, l -> acc.mas(l.subtotalDevolver) }
        // The credit covers at most the pending balance; the rest is refunded.
        val credito = maxDecimal(minDecimal(totalPropuesto, form.saldoPendiente), Decimal.ZERO)
        // Credit plus refund always equals the total. For example, total 150 with 100 pending
        // gives credit 100 and refund 50; a zero or negative pending balance gives credit 0 and
        // refunds everything.
        val montoReembolso = totalPropuesto - credito
        return form.copy(
            lineas = lineas,
            totalPropuesto = totalPropuesto,
            montoCredito = credito,
            montoReembolso = montoReembolso,
        )
    }

    private fun subtotalLineaDevolucion(
        cantidad: Decimal,
        precio: Decimal,
        descuento: Decimal?,
    ): Decimal {
        // Zero quantity returns zero without touching the discount.
        if (cantidad.signum() == 0) return Decimal.ZERO
        // The discount is a percentage. 15 gives a factor of 0.85, so 2 × 10.00 returns 17.0000,
        // rounded to 4 decimals.
        val factor = Decimal("1") - aritmetica.dividir(descuento ?: Decimal.ZERO, Decimal("100"), 10)
        return aritmetica.redondear(aritmetica.multiplicar(aritmetica.multiplicar(cantidad, precio), factor), 4)
    }

    /**
     * Only DANO and MERMA map to a lot consumption; other reasons give null.
     */
    private fun consumoPorMotivo(motivo: MotivoDevolucion?): MotivoConsumoLote? = when (motivo) {
        MotivoDevolucion.DANO -> MotivoConsumoLote.DANO
        MotivoDevolucion.MERMA -> MotivoConsumoLote.MERMA
        else -> null
    }


    fun abrirDialogDescartar() {
        _uiState.update { it.copy(descartar = DescartarVentaDialogState()) }
    }

    fun cerrarDialogDescartar() {
        // The dialog cannot be dismissed mid-submission.
        if (_uiState.value.descartar?.isSubmitting == true) return
        _uiState.update { it.copy(descartar = null) }
    }

    fun updateMotivoDescarte(motivo: String) {
        _uiState.update { state ->
            state.copy(
                descartar = state.descartar?.copy(motivo = motivo.take(200)),
            )
        }
    }

    fun confirmarDescarte() {
        val dialog = _uiState.value.descartar ?: return
        // Blocks a second submission while one is running.
        if (dialog.isSubmitting) return
        val id = _uiState.value.ventaId ?: return
        // A blank reason is sent as null.
        val motivo = dialog.motivo.trim().ifBlank { null }
        _uiState.update { it.copy(descartar = dialog.copy(isSubmitting = true, error = null)) }
        ejecutarOperacion(
            true,
            logPrefix = "descartarBorrador",
            requestBlock = { repository.descartarBorrador(id, DescartarVentaRequest(motivo)) },
            onSuccess = {
                eventos.send(VentaDetalleEvento.Descartada)
                if (_uiState.value.ventaId == id) {
                    // The sale may have changed during the request, so only the same sale's dialog
                    // is cleared.
                    _uiState.update { it.copy(descartar = null) }
                }
            },
            onError = { app ->
                if (app.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(app)
                }
                avisarError(app, "No se pudo descartar el borrador")
                if (_uiState.value.ventaId == id) {
                    // Submission is re-enabled and the error is shown only if the dialog still
                    // belongs to this sale.
                    _uiState.update {
                        it.copy(
                            descartar = it.descartar?.copy(
                                isSubmitting = false,
                                error = app.mensaje.takeIf { msg -> msg.isNotBlank() }
                                    ?: "No se pudo descartar el borrador",
                            ),
                        )
                    }
                }
                if (app.statusCode == 404) {
                    // A 404 emits Actualizada on top of the error.
                    eventos.send(VentaDetalleEvento.Actualizada)
                }
            },
        )
    }

    fun abrirDialogIncobrable() {
        _uiState.update { it.copy(incobrable = IncobrableDialogState()) }
    }

    fun cerrarDialogIncobrable() {
        if (_uiState.value.incobrable?.isSubmitting == true) return
        _uiState.update { it.copy(incobrable = null) }
    }

}
