package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VentaDetalleViewModel(
    private val impresora: ImpresoraTickets? = null,
    private val compartirDocumentos: CompartirDocumentosVenta? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    fun cerrarCompartir() = _uiState.update { it.copy(documentoCompartir = null, avisoCompartir = null) }

    fun cerrarErrorCompartir() = _uiState.update { it.copy(errorCompartir = null) }

    fun cerrarAvisoCompartir() = _uiState.update { it.copy(avisoCompartir = null) }

    fun recordarFormatoCompartir(formato: FormatoCompartir) {
        compartirDocumentos?.recordarFormato(formato)
    }

    fun copiarArchivoCompartir(archivo: ArchivoCompartible): Boolean =
        compartirDocumentos?.copiarAlPortapapeles(archivo) ?: false

    fun abrirArchivoCompartir(archivo: ArchivoCompartible) {
        // A missing service counts as a failure and shows the notice.
        val abierto = compartirDocumentos?.abrir(archivo) ?: false
        if (!abierto) {
            // In the notice pair, the first value is the success flag.
            _uiState.update { it.copy(avisoCompartir = false to "No se pudo abrir el archivo") }
        }
    }

    fun mostrarArchivoCompartir(archivo: ArchivoCompartible) {
        val ok = compartirDocumentos?.mostrarEnCarpeta(archivo) ?: false
        if (!ok) {
            _uiState.update { it.copy(avisoCompartir = false to "No se pudo abrir la carpeta") }
        }
    }

    fun guardarArchivoCompartir(archivo: ArchivoCompartible) {
        // With no service, saving does nothing and shows no notice.
        val servicio = compartirDocumentos ?: return
        viewModelScope.launch {
            val guardado = servicio.guardar(archivo)
            _uiState.update {
                it.copy(
                    avisoCompartir = guardado to
                        if (guardado) "Archivo guardado" else "No se pudo guardar el archivo",
                )
            }
        }
    }

    fun avisarArchivoCopiado(mensaje: String) {
        _uiState.update { it.copy(mensaje = mensaje, documentoCompartir = null, avisoCompartir = null) }
    }

    // ── Impresión ────────────────────────────────────────────

    fun imprimirFacturaYVenta() {
        val detalle = _uiState.value.detalle ?: return

        // Cierra la elección de documento antes de imprimir.
        _uiState.update { it.copy(cerrandoEleccion = false) }

        lanzarImpresion { impresora -> impresora.imprimirFacturaYVenta(detalle) }
    }

    fun cerrarEleccionDocumento() = _uiState.update { it.copy(cerrandoEleccion = false) }

    fun imprimirEstadoCuenta() {
        val detalle = _uiState.value.detalle ?: return
        // An account statement is printed only for sales that have a payment.
        if (detalle.pago == null) return
        lanzarImpresion { impresora -> impresora.imprimirEstadoCuenta(detalle) }
    }

    fun reintentarImpresion() {
        val accion = ultimaImpresion ?: return
        lanzarImpresion(accion)
    }

    fun resetearImpresion() {
        // Ignored while a job runs, so the Imprimiendo state cannot be cleared under it.
        if (_uiState.value.impresion is EstadoImpresion.Imprimiendo) return
        _uiState.update { it.copy(impresion = EstadoImpresion.Idle) }
    }

    private var ultimaImpresion: (suspend (ImpresoraTickets) -> Result<Unit>)? = null
    private var imprimiendo = false

    private fun lanzarImpresion(accion: suspend (ImpresoraTickets) -> Result<Unit>) {
        // With no printer, nothing happens and the print state stays unchanged.
        val impresoraSvc = impresora ?: return
        // Only one print job at a time. Calls made while one runs are ignored, not queued.
        if (imprimiendo) return
        imprimiendo = true
        // Kept for retry. The lambda holds the detalle captured when it was built, so a retry
        // prints that same snapshot.
        ultimaImpresion = accion
        // Remember which sale started this job, so a result that arrives after another sale has
        // loaded is dropped instead of shown on the wrong sale.
        val ventaIdSoloLectura = _uiState.value.ventaId

        _uiState.update { it.copy(impresion = EstadoImpresion.Imprimiendo) }

        viewModelScope.launch {
            try {
                val resultado = accion(impresoraSvc)
                // Ignora el resultado si mientras tanto se cargó otra venta.
                if (_uiState.value.ventaId != ventaIdSoloLectura) return@launch
                resultado
                    .onSuccess {
                        _uiState.update {
                            it.copy(
                                impresion =    EstadoImpresion.Exito("Enviado a la impresora", null),
                            )
                        }
                    }
                    .onFailure { e ->
                        _uiState.update { it.copy(impresion = EstadoImpresion.Error(e.message ?: "Error al imprimir")) }
                    }
            } finally {
                // Cleared in finally so a failed or cancelled job does not block every later
                // print.
                imprimiendo = false
            }
        }
    }

    // ── Certificar electrónicamente (FEL) ────────────────────

    /** Abre el panel de certificación FEL con el receptor precargado desde la venta o el cliente;
     *  sin un NIT válido el receptor queda como Consumidor Final. */
    fun abrirCertificarFel() {
        val detalle = _uiState.value.detalle ?: return
        val nitVenta = detalle.receptorNit?.trim().orEmpty()
        val nitCliente = detalle.clienteNit?.trim().orEmpty()
        // A blank NIT or "CF" in any case counts as no NIT. The sale's NIT wins over the client's.
        // For example, receptorNit "cf" and clienteNit " 1234 " give NIT mode with "1234" and the
        // client's name.
        val esNitVenta = nitVenta.isNotBlank() && !nitVenta.equals("CF", ignoreCase = true)
        val esNitCliente = nitCliente.isNotBlank() && !nitCliente.equals("CF", ignoreCase = true)
        val (modo, nit, nombre) = when {
            esNitVenta -> Triple(
                FelReceptorModo.NIT,
                nitVenta,
                detalle.receptorNombre?.takeIf { it.isNotBlank() } ?: detalle.nombreCliente.orEmpty(),
            )
            esNitCliente -> Triple(
                FelReceptorModo.NIT,
                nitCliente,
                detalle.nombreCliente.orEmpty(),
            )
            else -> Triple(FelReceptorModo.CF, "", "")
        }
        val correo = detalle.clienteCorreo?.trim().orEmpty()
        _uiState.update {
            it.copy(
                panelMode = VentaPanelMode.CERTIFICAR_FEL,
                fel = CertificarFelUiState(
                    receptorModo = modo,
                    receptorNit = nit,
                    receptorNombre = nombre,
                    receptorCorreo = correo,
                ),
            )
        }
    }

    fun cerrarCertificarFel() {
        // Closing is refused while a submission is in flight, so its state is not dropped.
        if (_uiState.value.fel?.isSubmitting == true) return
        _uiState.update { it.copy(panelMode = VentaPanelMode.DETALLE, fel = null) }
    }

    // Mutadores del estado `fel`.
    fun setFelReceptorModo(modo: FelReceptorModo) = actualizarFel { it.copy(receptorModo = modo) }
    fun setFelReceptorNit(v: String) = actualizarFel { it.copy(receptorNit = v) }
    fun setFelReceptorNombre(v: String) = actualizarFel { it.copy(receptorNombre = v) }
    fun setFelReceptorCorreo(v: String) = actualizarFel { it.copy(receptorCorreo = v) }

    private fun actualizarFel(cambio: (CertificarFelUiState) -> CertificarFelUiState) {
        // When no panel is open (fel is null), every setter does nothing.
        _uiState.update { it.copy(fel = it.fel?.let(cambio)) }
    }
}
