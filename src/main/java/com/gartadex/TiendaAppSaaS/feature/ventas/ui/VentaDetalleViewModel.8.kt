package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VentaDetalleViewModel(
    private val impresora: ImpresoraTickets?,
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(VentaDetalleUiState())
    private var abonoEnCursoKey: String? = null
    private var ultimoComprobante: Pair<VentaDetalleResponse, VentaPagoDetalleItemResponse>? = null

    // ── Formulario de registrar abono ───────────────────────────────────

    /** Abre el formulario para registrar un abono o saldar la factura. */
    private fun abrirFormularioAbono(esSaldar: Boolean) {
        val d = _uiState.value.detalle ?: return
        // Without a pending balance the form never opens.
        val saldo = d.pago?.saldoPendiente ?: return
        // Clears any key left by an earlier abono so this form never reuses it.
        abonoEnCursoKey = null
        _uiState.update {
            it.copy(
                modoPanel = if (esSaldar) VentaPanelMode.SALDAR_FACTURA else VentaPanelMode.REGISTRAR_ABONO,
                abono = AbonoFormUi(
                    esSaldarFactura = esSaldar,
                    montoCents = if (esSaldar) saldo.aCentavos() else null,
                ),
            )
        }
        // Carga las fuentes de cobro si aún no están cargadas.
        if (_uiState.value.fuentesCobro.isEmpty()) cargarContextoCobro()
    }

    /** Toggle IMPRESIÓN */
    fun updateImprimirComprobante(v: Boolean) =
        actualizarAbono { updateImprimirComprobanteLambda0(v, it) }

    /**
     * Reintenta imprimir el comprobante del último abono ya registrado.
     */
    fun reintentarComprobante() {
        val (venta, pago) = ultimoComprobante ?: return
        // Without a printer, a retry changes nothing.
        val imp = impresora ?: return
        // Captured so a print that finishes after switching venta does not touch the new venta's
        // form.
        val ventaId = _uiState.value.ventaId
        actualizarAbono { reintentarComprobanteLambda0(it) }
        viewModelScope.launch {
            // runCatching keeps a printer failure from escaping the coroutine and turns it into a
            // form error instead.
            val resultado = runCatching {
                imp.imprimirComprobante(venta, pago) {}
            }
            // Applies the print result only if the same venta is still shown. Either way it clears
            // isSubmitting, and a failure becomes the form's error message.
            _uiState.update { s ->
                if (s.ventaId != ventaId) return@update s
                s.copy(
                    abono = s.abono?.copy(
                        isSubmitting = false,
                        error = resultado.exceptionOrNull()?.let { t -> mensajeDeError(t) },
                    ),
                )
            }
        }
    }

    /** Cierra el panel tras imprimir el comprobante. */
    fun cerrarTrasComprobante() {
        // After this, reintentarComprobante returns without printing until another comprobante is
        // stored.
        ultimoComprobante = null
        _uiState.update { it.copy(modoPanel = VentaPanelMode.GESTION_CREDITO, abono = null) }
    }

    /** Cierra el formulario sin registrar nada */
    fun cerrarRegistrarAbono() {
        val abono = _uiState.value.abono
        if (abono?.isSubmitting == true) return    // no se cancela un register-abono durante el submit

        _uiState.update { it.copy(modoPanel = VentaPanelMode.GESTION_CREDITO, abono = null) }
    }

    /**
     * Cancela el formulario de abono tras un error y descarta la clave
     * del abono en curso.
     */
    fun cancelarAbonoTrasError() {
        // Unlike cerrarRegistrarAbono, this closes even while submitting and also drops the key.
        abonoEnCursoKey = null
        _uiState.update { it.copy(modoPanel = VentaPanelMode.GESTION_CREDITO, abono = null) }
    }

    // ── Update de campos del form de abono ─────────────────────────────

    fun abrirSelectorFuente() = actualizarAbono { abrirSelectorFuenteLambda0(it) }
    fun cerrarSelectorFuente() = actualizarAbono { cerrarSelectorFuenteLambda0(it) }
    fun seleccionarFuenteAbono(fuente: FuenteCobroItemResponse) = actualizarAbono { seleccionarFuenteAbonoLambda0(fuente, it) }
    fun updateAbonoTipoPago(tipo: TipoPagoVenta) = actualizarAbono { updateAbonoTipoPagoLambda0(tipo, it) }
    // Guarda el monto como Long de centavos.
    fun updateAbonoMontoCents(v: Long?) = actualizarAbono { updateAbonoMontoCentsLambda0(v, it) }
    fun updateAbonoMontoRecibidoCents(v: Long?) =
        actualizarAbono { updateAbonoMontoRecibidoCentsLambda0(v, it) }
    fun updateAbonoReferencia(v: String) = actualizarAbono { updateAbonoReferenciaLambda0(v, it) }

    private fun actualizarAbono(cambio: (AbonoFormUi) -> AbonoFormUi) {
        // With no abono form open, every field update is ignored.
        _uiState.update { s -> s.copy(abono = s.abono?.let(cambio)) }
    }

    private fun cargarContextoCobro() {
        // The venta is captured before launch so a late response for a previous venta is dropped.
        val ventaId = _uiState.value.ventaId
        _uiState.update { it.copy(isLoadingCobro = true) }
        viewModelScope.launch {
            val fuentes = leerSinFallar { fuentesCobroApi.obtenerFuentesCobro() }
            // Descarta el resultado si entretanto se cambió de venta.
            if (_uiState.value.ventaId != ventaId) return@launch
            _uiState.update { s ->
                s.copy(fuentesCobro = fuentes ?: emptyList(), isLoadingCobro = false)
            }
        }
    }

}
