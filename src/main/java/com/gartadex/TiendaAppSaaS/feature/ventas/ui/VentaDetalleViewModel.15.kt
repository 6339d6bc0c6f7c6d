package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse

class VentaDetalleViewModel : BaseViewModel() {

    // ── Helpers ─────────────────────────────────────────────────────────────
    // Build new form and dialog states through copies, for the sale detail screen's abono,
    // devolucion, incobrable and client-reassignment flows.

    private fun updateImprimirComprobanteLambda0(v: Boolean, f: AbonoFormUi) = f.copy(imprimirComprobante = v)

    /**
     * Retry goes back to the printing phase and clears the last failure message.
     */
    private fun reintentarComprobanteLambda0(f: AbonoFormUi) =
        f.copy(comprobanteFase = ComprobanteFase.IMPRIMIENDO, comprobanteError = null)

    private fun abrirSelectorFuenteLambda0(f: AbonoFormUi) = f.copy(mostrarSelectorFuente = true)

    private fun cerrarSelectorFuenteLambda0(f: AbonoFormUi) = f.copy(mostrarSelectorFuente = false)

    private fun seleccionarFuenteAbonoLambda0(fuente: FuenteCobroItemResponse, f: AbonoFormUi) =
        f.copy(fuenteCobroSeleccionada = fuente, fuenteError = null, mostrarSelectorFuente = false)

    // Changing the payment type resets the amount received, the reference, the source and the errors.
    private fun updateAbonoTipoPagoLambda0(tipo: TipoPagoVenta, f: AbonoFormUi) =
        f.copy(
            tipoPago = tipo,
            montoRecibidoCents = null,
            referencia = "",
            errorMessage = null,
            fuenteCobroSeleccionada = null,
            fuenteError = null,
        )

    /**
     * Editing the amount clears its validation error, but editing the received amount or the
     * reference keeps it.
     */
    private fun updateAbonoMontoCentsLambda0(v: Long?, f: AbonoFormUi) = f.copy(montoCents = v, errorMessage = null)

    private fun updateAbonoMontoRecibidoCentsLambda0(v: Long?, f: AbonoFormUi) = f.copy(montoRecibidoCents = v)

    private fun updateAbonoReferenciaLambda0(v: String?, f: AbonoFormUi) = f.copy(referencia = v)

    private fun confirmarAbonoLambda0(f: AbonoFormUi) = f.copy(errorMessage = "Ingresa un monto válido")

    private fun confirmarAbonoLambda1(saldo: Decimal, f: AbonoFormUi) =
        f.copy(errorMessage = "El monto no puede superar el saldo (${saldo})")

    private fun confirmarAbonoLambda2(f: AbonoFormUi) =
        f.copy(fuenteError = "Selecciona una fuente de dinero")

    /**
     * Clears both validation errors and any earlier send error before submitting, so stale
     * messages never show during a send.
     */
    private fun confirmarAbonoLambda6(f: AbonoFormUi) =
        f.copy(errorMessage = null, fuenteError = null, enviando = true, errorEnvio = null)

    /**
     * Only turns off the sending flag, so an errorEnvio set meanwhile stays visible.
     */
    private fun confirmarAbonoLambda7(f: AbonoFormUi) = f.copy(enviando = false)

    private fun confirmarDevolucionLambda0(f: DevolucionFormUi) = f.copy(motivoError = "Elige un motivo")

    private fun confirmarDevolucionLambda2(f: DevolucionFormUi) =
        f.copy(error = "Indica la cantidad a devolver de al menos una línea")

    private fun confirmarDevolucionLambda3(f: DevolucionFormUi) =
        f.copy(error = "Elige la fuente de donde sale el efectivo")

    private fun confirmarDevolucionLambda7(f: DevolucionFormUi) = f.copy(devolucionEnviada = true, error = null)

    private fun confirmarDevolucionLambda8(f: DevolucionFormUi) = f.copy(devolucionEnviada = false)

    /**
     * The success notice goes through errorMessage, and setting incobrable to null closes the
     * dialog.
     */
    private fun confirmarIncobrableLambda1(s: VentaDetalleUiState) = s.copy(
        incobrable = null,
        errorMessage = "Venta marcada como incobrable",
    )

    /**
     * If the dialog was already closed (incobrable is null), it stays closed and the error is
     * dropped. A null mensaje falls back to the generic text.
     */
    private fun confirmarIncobrableLambda2(s: VentaDetalleUiState, mensaje: String?) = s.copy(
        incobrable = s.incobrable?.copy(
            enviando = false,
            error = mensaje ?: "No se pudo marcar como incobrable",
        ),
    )

    private fun confirmarReasignarClienteLambda3(s: VentaDetalleUiState) = s.copy(
        cambiarCliente = null,
        errorMessage = "Cliente reasignado correctamente",
    )

    /**
     * Same rule as the incobrable failure: the error is shown only while the cambiarCliente dialog
     * is still open, and a null mensaje uses the default text.
     */
    private fun confirmarReasignarClienteLambda4(s: VentaDetalleUiState, mensaje: String?) = s.copy(
        cambiarCliente = s.cambiarCliente?.copy(
            enviando = false,
            error = mensaje ?: "No se pudo reasignar el cliente",
        ),
    )
}
