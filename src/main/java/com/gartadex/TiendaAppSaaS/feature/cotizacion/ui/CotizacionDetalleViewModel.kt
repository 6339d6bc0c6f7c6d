package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.DespacharCotizacion
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.cotizacion.print.toDocumentoParaPdf
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

/**
 * ViewModel del detalle de una cotización: carga, impresión, compartir y despacho.
 */
class CotizacionDetalleViewModel(
    private val repository: CotizacionRepository,
    private val despacharCotizacion: DespacharCotizacion,
    private val impresora: ImpresoraTickets?,
    private val compartirDocumentos: CompartirDocumentosVenta?,
    private val aperturaRepository: AperturaCajaRepository? = null,
    private val deviceInfo: DeviceInfoProvider? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val hoy: () -> LocalDate
) : BaseViewModel() {

    /**
     * The initial state already carries today's date, so the screen has a valid date before any
     * cotización is opened.
     */
    private val _uiState = MutableStateFlow(CotizacionDetalleUiState(fecha = hoy()))
    val uiState: StateFlow<CotizacionDetalleUiState> = _uiState.asStateFlow()

    /**
     * A buffered channel lets send() return without waiting for the screen, and receiveAsFlow
     * hands each event to one collector only once, so events are not replayed like state.
     */
    private val eventos = Channel<CotizacionDetalleEvento>(Channel.BUFFERED)

    val evento: Flow<CotizacionDetalleEvento> = eventos.receiveAsFlow()

    /**
     * Incremented by abrir and cerrar. A load compares its captured value with this one and drops
     * its result if they differ, so a slow response cannot land on another cotización or on a
     * closed screen.
     */
    private var generacion = 0
    /**
     * A plain field rather than UI state: it only blocks a second tap and must not be cleared when
     * the user switches cotización.
     */
    private var imprimiendo = false

    /** Abre el detalle de la cotización [id], usando [resumen] para pintar al instante. */
    fun abrir(id: Long, resumen: CotizacionResumenResponse? = null) {
        // Reopening the same id keeps the loaded data. After cerrar the id is null, so opening the
        // same one again does reload.
        if (id == _uiState.value.cotizacionId) return
        generacion++
        _uiState.update {
            // The state is rebuilt instead of copied, so nothing from the previous cotización
            // survives. Only the cash-shift flag is carried over because it does not depend on any
            // cotización.
            CotizacionDetalleUiState(
                cotizacionId = id,
                resumen = resumen,
                fecha = hoy(),
                turnoAbierto = it.turnoAbierto
            )
        }
        cargar(id)
    }

    /**
     * Cierra el detalle conservando solo lo que NO depende de ninguna cotización (el flag del
     * turno de caja).
     */
    fun cerrar() {
        generacion++
        _uiState.update {
            CotizacionDetalleUiState(
                fecha = hoy(),
                turnoAbierto = it.turnoAbierto
            )
        }
        eventos.trySend(CotizacionCerrada)
    }

    /**
     * Reintenta la carga de la cotización abierta, actualizando la fecha de hoy y el flag del
     * turno de caja.
     */
    fun refresh() {
        val id = _uiState.value.cotizacionId ?: return
        // Skipping while a load is running avoids two parallel requests for the same id.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(fecha = hoy()) }
        cargar(id)
        verificarTurno()
    }

    /**
     * Recarga silenciosa de la cotización abierta. Si llega un [id], solo recarga cuando coincide
     * con la cotización que se está viendo; sin [id] recarga siempre. Si ya hay una carga en
     * curso, la salta.
     */
    fun recargarEnVivo(id: Long?) {
        val abierta = _uiState.value.cotizacionId ?: return
        if (id != null && id != abierta) return
        if (_uiState.value.isLoading) return
        cargar(abierta)
    }

    /**
     * Carga el detalle de [id]. Los resultados de una generación anterior (otra cotización o un
     * cierre) se descartan.
     */
    private fun cargar(id: Long) {
        val capturaGen = generacion
        // The flag is set here by hand because ejecutarOperacion is called with mostrarLoading =
        // false, and the screen reads isLoading from this state.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            mostrarLoading = false,
            keyLoading = "detalleCotizacion",
            onData = { detalle ->
                if (capturaGen == generacion) {
                    _uiState.update { it.copy(detalle = detalle) }
                }
            },
            onError = { e ->
                if (capturaGen == generacion) {
                    _uiState.update {
                        it.copy(
                            error = e.mensaje.ifBlank {
                                "No se pudo cargar la cotización. Revisa la conexión e inténtalo de nuevo."
                            }
                        )
                    }
                }
            },
            onCompletion = {
                if (capturaGen == generacion) _uiState.update { it.copy(isLoading = false) }
            }
        ) {
            repository.obtenerPorId(id)
        }
    }

    /** Lee si hay un turno de caja propio en operación. Best-effort, nunca bloquea. */
    fun verificarTurno() {
        val repo = aperturaRepository ?: return
        viewModelScope.launch {
            // If the lookup fails, the flag becomes false and no alert is shown.
            val abierto = try {
                val uuid = deviceInfo?.getDeviceInfo()?.uuid ?: ""
                repo.listarCajasParaApertura(uuid).any { it.esAperturaPropia && it.estadoOperativo == "EN_OPERACION" }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope stops the coroutine instead of being
                // read as "no open shift".
                throw e
            } catch (e: Exception) {
                false // ante la duda, no alertar
            }
            _uiState.update { it.copy(turnoAbierto = abierto) }
        }
    }

    /** ¿El dispositivo tiene una impresora térmica vinculada? (decide si se ofrece "Imprimir"). */
    val puedeImprimir: Boolean get() = impresora != null

    /**
     * Imprime el ticket térmico de la cotización. El detalle ([CotizacionDetalleResponse]) se
     * adapta con [toDocumentoParaPdf] al documento que usa la impresora. El [EstadoImpresion]
     * viaja en este estado y se descarta con [resetearImpresion]. Guard anti-impresión-doble: se
     * ignora un nuevo tap mientras ya se está imprimiendo ([imprimiendo]).
     */
    fun imprimir() {
        val det = _uiState.value.detalle ?: return
        // Una cotización anulada no se imprime: defensa por si la acción quedara visible.
        if (_uiState.value.cabecera?.estado == EstadoCotizacion.ANULADA) return
        val impresora = impresora ?: return
        // This guard runs after the null checks, so a tap with no detail or no printer never sets
        // the flag.
        if (imprimiendo) return
        imprimiendo = true
        // The id is captured before the coroutine starts so the result can be dropped if the user
        // leaves or switches cotización.
        val capturaId = _uiState.value.cotizacionId
        _uiState.update { it.copy(impresion = EstadoImpresion.Imprimiendo) }
        viewModelScope.launch {
            try {
                val resultado = impresora.imprimirCotizacion(det.toDocumentoParaPdf())
                // The beep plays even when the result is dropped, so the operator still hears how
                // the print went.
                impresora.sonar(resultado.isSuccess)
                // Si el usuario ya cerró o cambió de cotización, descarta el resultado.
                if (_uiState.value.cotizacionId == capturaId) {
                    _uiState.update { u ->
                        u.copy(
                            impresion = resultado.fold(
                                onSuccess = { EstadoImpresion.Exito },
                                onFailure = { e ->
                                    EstadoImpresion.Error(
                                        mensaje = e.message ?: "Error al imprimir",
                                        tipoConexion = (e as? ImpresoraException)?.tipoConexion
                                    )
                                }
                            )
                        )
                    }
                }
            } finally {
                // Always cleared, even on an exception or a dropped result, so printing is never
                // blocked for good.
                imprimiendo = false
            }
        }
    }

    /** Vuelve el estado de impresión a [EstadoImpresion.Idle] si no se está imprimiendo. */
    fun resetearImpresion() {
        // Keeps the "printing" indicator until the job finishes.
        if (_uiState.value.impresion !is EstadoImpresion.Imprimiendo) {
            _uiState.update { it.copy(impresion = EstadoImpresion.Idle) }
        }
    }

    /** ¿El dispositivo tiene canal de compartir documentos? */
    val puedeCompartir: Boolean get() = compartirDocumentos != null

    /**
     * Genera el comprobante de la cotización y lo deja en el estado para abrir el diálogo. El
     * detalle se adapta con [toDocumentoParaPdf]. Guard anti-doble-tap con
     * [CotizacionDetalleUiState.generandoCompartir].
     */
    fun compartir() {
        val det = _uiState.value.detalle ?: return
        // Una cotización anulada no se comparte: defensa por si la acción quedara visible.
        if (_uiState.value.cabecera?.estado == EstadoCotizacion.ANULADA) return
        val servicio = compartirDocumentos ?: return
        if (_uiState.value.generandoCompartir) return
        val capturaId = _uiState.value.cotizacionId
        // Clears any earlier document and notice so a stale dialog does not show while the new one
        // is generated.
        _uiState.update { it.copy(generandoCompartir = true, documento = null, aviso = null) }
        viewModelScope.launch {
            val r = servicio.preparar(det.toDocumentoParaPdf(), comoCotizacion = true)
            // Si se cerró o cambió de cotización mientras generaba, no reabre su diálogo.
            if (_uiState.value.cotizacionId != capturaId) {
                // The flag is cleared even here, otherwise the next share would stay blocked by
                // the guard.
                _uiState.update { it.copy(generandoCompartir = false) }
                return@launch
            }
            _uiState.update { it.copy(generandoCompartir = false, documento = r.getOrNull()) }
            r.exceptionOrNull()?.let { e ->
                uiMessageBus?.emit(
                    OverlayMessages.errorOperacion(e.message ?: "No se pudo generar el comprobante")
                )
            }
        }
    }

    /** Cierra el diálogo del documento generado y su aviso. */
    fun cerrarCompartir() {
        _uiState.update { it.copy(documento = null, aviso = null) }
    }

    /** Cierra solo el aviso; mantiene el documento generado. */
    fun cerrarAvisoCompartir() {
        _uiState.update { it.copy(aviso = null) }
    }

    /** Memoriza el formato de compartir elegido. */
    fun recordarFormatoCompartir(formato: FormatoCompartir) {
        compartirDocumentos?.recordarFormato(formato)
    }

    /**
     * Copia el archivo generado de la cotización al portapapeles. Devuelve `true` si copió;
     * `false` si no se pudo o no hay canal de compartir.
     */
    fun copiarArchivoCompartir(archivo: ArchivoCompartible): Boolean =
        compartirDocumentos?.copiarAlPortapapeles(archivo) ?: false

    /** Abre el archivo generado de la cotización. Si no se pudo, deja [aviso] con error. */
    fun abrirArchivoCompartir(archivo: ArchivoCompartible) {
        val abierto = compartirDocumentos?.abrir(archivo) ?: false
        // In aviso, the first value says whether it succeeded (false = error) and the second is
        // the text.
        if (!abierto) _uiState.update { it.copy(aviso = false to "No se pudo abrir el archivo") }
    }

    /** Muestra el archivo en su carpeta. Si no se pudo, deja [aviso] con error. */
    fun mostrarArchivoCompartir(archivo: ArchivoCompartible) {
        val abierto = compartirDocumentos?.mostrarEnCarpeta(archivo) ?: false
        if (!abierto) _uiState.update { it.copy(aviso = false to "No se pudo abrir la carpeta") }
    }

    /**
     * Guarda el archivo generado. Si se guardó, deja [aviso] con éxito; si el usuario canceló
     * (`false`) no avisa nada; si falló, deja [aviso] con el error.
     */
    fun guardarArchivoCompartir(archivo: ArchivoCompartible) {
        val servicio = compartirDocumentos ?: return
        viewModelScope.launch {
            servicio.guardarComo(archivo).fold(
                onSuccess = { guardado ->
                    if (guardado) _uiState.update { it.copy(aviso = true to "Archivo guardado") }
                },
                onFailure = { e ->
                    _uiState.update {
                        it.copy(aviso = false to (e.message ?: "No se pudo guardar el archivo"))
                    }
                }
            )
        }
    }

    /** Cierra el diálogo y avisa con éxito tras copiar el archivo al portapapeles. */
    fun avisarArchivoCopiado(mensaje: String) {
        _uiState.update { it.copy(documento = null, aviso = null) }
        uiMessageBus?.emit(OverlayMessages.exitoOperacion(mensaje))
    }

    // ---------------------------------------------------------------------------------------
    // Despacho
    // ---------------------------------------------------------------------------------------

    /** Abre el diálogo para despachar la cotización abierta, si se puede despachar. */
    fun abrirDespachar() {
        if (!_uiState.value.puedeDespachar) return
        _uiState.update { it.copy(despachar = DespacharDialogState()) }
    }

    fun cerrarDespachar() {
        // The dialog cannot be closed while the dispatch is being sent, so the user always sees
        // its result.
        if (_uiState.value.despachar?.isSubmitting == true) return
        _uiState.update { it.copy(despachar = null) }
    }

    /**
     * Despacha la cotización abierta: un éxito marca la venta resultante y refresca el detalle;
     * un error deja el diálogo abierto con el mensaje y también refresca el detalle.
     */
    fun confirmarDespachar() {
        val despachar = _uiState.value.despachar ?: return
        // puedeDespachar is checked again because the detail may have reloaded since the dialog
        // opened. exito stops a second dispatch from the same dialog.
        if (despachar.isSubmitting || despachar.exito || !_uiState.value.puedeDespachar) return
        val cotizacionId = _uiState.value.cotizacionId ?: return
        // The status is read before sending so the request carries the state the user saw.
        val estado = _uiState.value.cabecera?.estado?.value
        _uiState.update { it.copy(despachar = despachar.copy(isSubmitting = true, mensaje = null)) }
        ejecutarOperacion(
            keyLoading = "despacharCotizacion",
            onData = { venta ->
                if (_uiState.value.cotizacionId == cotizacionId) _uiState.update {
                    // The whole dialog state is replaced, which drops any earlier error message.
                    // With no document number it shows the internal one, e.g. numeroInterno 42 →
                    // "#42".
                    it.copy(
                        despachar = DespacharDialogState(
                            ventaNumero = venta.numeroDocumento ?: "#${venta.numeroInterno}",
                            ventaId = venta.id,
                            exito = true
                        )
                    )
                }
                uiMessageBus?.emit(OverlayMessages.cotizacionDespachada())
                eventos.send(CotizacionDetalleEvento.Actualizada)
                if (_uiState.value.cotizacionId == cotizacionId) cargar(cotizacionId)
            },
            onError = { e ->
                // Límite del plan: diálogo de error bloqueante además del mensaje en el diálogo.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val mensaje = e.mensaje.ifBlank { "No se pudo despachar la cotización. Revisa la conexión e inténtalo de nuevo." }
                _uiState.update { it.copy(despachar = it.despachar?.copy(isSubmitting = false, mensaje = mensaje)) }
                uiMessageBus?.emit(OverlayMessages.errorOperacion(mensaje))
                eventos.send(CotizacionDetalleEvento.Actualizada)
                if (_uiState.value.cotizacionId == cotizacionId) cargar(cotizacionId)
            },
            onCompletion = {
                _uiState.update { it.copy(despachar = it.despachar?.copy(isSubmitting = false)) }
            }
        ) {
            // Runs after the dialog is marked as submitting, so cerrarDespachar and repeat taps
            // are ignored until onCompletion.
            despacharCotizacion(cotizacionId, estado)
        }
    }

}
