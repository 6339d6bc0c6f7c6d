package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PagoViewModel(
    private val repository: VentaRepository,
    private val mesaRepository: MesaRepository,
    private val documentoVentaGateway: DocumentoVentaGateway,
    private val empresaConfigFactory: () -> EmpresaConfig,
    private val sucursalIdFactory: () -> String,
    private val origen: Origen = Origen.Caja,
    private val imprimirVentaUseCase: ImprimirVentaUseCase? = null,
    private val imprimirTicketUseCase: ImprimirTicketCocinaUseCase? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val imprimirComandaUseCase: ImprimirComandaUseCase? = null,
    private val compartirDocumentos: CompartirDocumentosVenta? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PagoUiState())

    fun resetearImpresion() {
        // A reset is ignored while printing is in progress, so the state cannot show Idle while a
        // print is still running.
        if (_uiState.value.impresion is EstadoImpresion.Imprimiendo) return
        _uiState.update { it.copy(impresion = EstadoImpresion.Idle) }
    }

    /**
     * Prepara los documentos de la venta cobrada para compartirlos.
     * No aplica a borradores.
     */
    fun compartir() {
        // Snapshot taken before the update below. The coroutine receives this copy, in which
        // generandoCompartir is still false.
        val state = _uiState.value
        val servicio = compartirDocumentos ?: return
        val detalle = state.ventaDetalleCompleto ?: return
        if (state.esBorrador) return
        // The flag is set before launching, so a second tap while generating returns here instead
        // of starting a parallel generation.
        if (state.generandoCompartir) return // ya hay una generación en curso
        // Null when there is no result yet. The share is still started without it.
        val uuid = state.resultado?.uuidSync
        // Clears the previous result, error and notices so the modal never shows the outcome of an
        // earlier attempt.
        _uiState.update {
            it.copy(
                generandoCompartir = true, compartirResultado = null, compartirError = null,
                avisoCompartir = null, avisoEnviado = null,
            )
        }
        viewModelScope.launch { pagoCompartir(servicio, detalle, state, this@PagoViewModel, uuid) }
    }

    fun cerrarCompartir() {
        // Leaves compartirError as it is. cerrarErrorCompartir clears that separately.
        _uiState.update { it.copy(compartirResultado = null, avisoCompartir = null) }
    }

    /** Limpia el error de compartir sin cerrar el modal. */
    fun cerrarErrorCompartir() {
        _uiState.update { it.copy(compartirError = null) }
    }

    /** Oculta el aviso breve. */
    fun cerrarAvisoCompartir() {
        _uiState.update { it.copy(avisoCompartir = null) }
    }

    /** Oculta el aviso de envío. */
    fun cerrarAvisoEnviado() {
        _uiState.update { it.copy(avisoEnviado = null) }
    }

    /** Recuerda el último formato de envío elegido por el usuario. */
    fun recordarFormatoCompartir(formato: FormatoCompartir) {
        compartirDocumentos?.recordarFormato(formato)
    }

    /** Copia el archivo al portapapeles. */
    fun copiarArchivoCompartir(archivo: ArchivoCompartible): Boolean =
        compartirDocumentos?.copiarAlPortapapeles(archivo) ?: false

    /** Abre el archivo generado; avisa si no se pudo. */
    fun abrirArchivoCompartir(archivo: ArchivoCompartible) {
        // `!= true` also treats a missing service (null) as a failure, so the notice is still
        // shown.
        if (compartirDocumentos?.abrir(archivo) != true) {
            _uiState.update { it.copy(avisoCompartir = false to "No se pudo abrir el archivo") }
        }
    }

    /** Muestra el archivo generado en su carpeta; avisa si no se pudo. */
    fun mostrarArchivoCompartir(archivo: ArchivoCompartible) {
        if (compartirDocumentos?.mostrarEnCarpeta(archivo) != true) {
            _uiState.update { it.copy(avisoCompartir = false to "No se pudo abrir la carpeta") }
        }
    }

    /** Guarda el archivo generado. */
    fun guardarArchivoCompartir(archivo: ArchivoCompartible) {
        val servicio = compartirDocumentos ?: return
        viewModelScope.launch { guardarArchivo(servicio, archivo, this@PagoViewModel) }
    }

    /** Aviso breve tras copiar un archivo al portapapeles. */
    fun avisarArchivoCopiado(mensaje: String) {
        // The copy notice replaces the share result and the short notice, which closes the modal.
        _uiState.update { it.copy(compartirResultado = null, avisoCompartir = null, avisoEnviado = mensaje) }
    }

    /** Registra un error de operación y lo notifica en el overlay. */
    private fun fallo(mensaje: String) {
        // Error and cargando are always updated. The overlay is shown only when a bus was
        // injected.
        _uiState.update { it.copy(cargando = false, error = mensaje) }
        uiMessageBus?.emit(OverlayMessages.errorOperacion(mensaje))
    }

    /**
     * Null and any other method map to "CONTADO".
     */
    private fun MetodoPago?.toModalidadPago(): String = when (this) {
        MetodoPago.ABONADO -> "ABONADO"
        MetodoPago.CREDITO -> "CREDITO"
        else               -> "CONTADO"
    }

    /** Fecha de vencimiento según el método de pago; null si no aplica o está vacía. */
    private fun PagoUiState.toFechaVencimiento(): String? = when (metodoPago) {
        // A blank date yields null, never an empty string.
        MetodoPago.ABONADO -> abonoFecha.takeUnless { it.isBlank() }
        MetodoPago.CREDITO -> creditoFecha.takeUnless { it.isBlank() }
        else               -> null
    }

}
