/*
 * Runs the sale detail screen. One MutableStateFlow of VentaDetalleUiState holds the loaded sale
 * and every panel and dialog: anulación, devolución, abono, FEL, seguimiento, descarte, incobrable
 * and client reassignment. Each public method builds a new state by copying the old one. Opening a
 * sale resets the state and calls cargar, whose ticket from the shared generacion counter drops
 * late responses; most async callbacks also compare a captured ventaId with the current one before
 * writing. Writes go through ejecutarOperacion or ejecutarAccion, then reload the detail and send
 * Actualizada on the event channel, and abonos and returns keep one idempotency key across retries
 * until success.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.core.util.maxDecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.util.minDecimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarDatosAbonoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarEstadoLogisticoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.AnularVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CertificarFelRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.DescartarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ReasignarClienteRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarAbonoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RegistrarDevolucionRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.ConsultaNitResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DocumentoFelResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta
import java.util.concurrent.CancellationException
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

/** Formato mínimo de correo para el receptor FEL. */
private val CORREO_VALIDO = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

/**
 * impresora and compartirDocumentos are null on platforms without printing or sharing, and
 * puedeImprimir and puedeCompartir derive button visibility from that. With uiMessageBus null, no
 * overlay messages are emitted and the init collectors are not started. With configuracionVentas
 * null, nothing is loaded for it. hoy is a function called each time a fresh state is built or
 * refreshed, instead of being read once.
 */
class VentaDetalleViewModel(
    private val repository: VentaRemoteRepository,
    private val fuenteDineroRepository: FuenteDineroRepository,
    private val cajaFisicaRepository: CajaFisicaRepository,
    internal val clienteRepository: ClienteRepository,
    private val felRepository: FelRepository,
    private val impresora: ImpresoraTickets?,
    private val compartirDocumentos: CompartirDocumentosVenta?,
    private val aritmetica: AritmeticaDecimal,
    private val sessionManager: SessionManager,
    internal val uiMessageBus: UiMessageBus? = null,
    private val configuracionVentas: ConfiguracionVentasRepository? = null,
    private val hoy: () -> LocalDate,
) : BaseViewModel() {
    // abrir and cerrar replace this state as a whole, which drops any open panel, dialog or
    // in-flight flag of the previous sale. Everything else copies it through update. It is
    // internal rather than private, so code elsewhere in the module can read and write it
    // directly.
    internal val _uiState = MutableStateFlow(VentaDetalleUiState(hoy = hoy()))

    val uiState: StateFlow<VentaDetalleUiState> = _uiState.asStateFlow()

    // BUFFERED lets send return without waiting for a collector while the buffer has room.
    // receiveAsFlow hands each event to a single collector, so an event is consumed once and is
    // never replayed the way the state is.
    private val eventos = Channel<VentaDetalleEvento>(Channel.BUFFERED)

    val evento: Flow<VentaDetalleEvento> = eventos.receiveAsFlow()

    /** Se incrementa en cada apertura o cierre del detalle. */
    private var generacion = 0

    // Idempotency key of the abono being submitted. It is created by the first confirmarAbono and
    // reused by retries after an error. It is cleared on success, in cancelarAbonoTrasError, when
    // the form is reopened, and when a sale is opened or closed.
    private var abonoEnCursoKey: String? = null

    // Idempotency key of the return being submitted. It is created by the first
    // confirmarDevolucion and cleared on success, in abrirDevolucion, in cancelarDevolucion and in
    // abrir and cerrar, so a retry after an error sends the same key.
    private var devolucionEnCursoKey: String? = null

    // Client list for the reassignment dialog. It is filtered locally on each keystroke and loaded
    // only while it is empty, so a failed or empty load is tried again the next time the dialog
    // opens.
    private var posListaReasignar: List<ClienteAutoCompletarResponse> = emptyList()

    // The last action handed to lanzarImpresion, kept so that reintentarImpresion repeats exactly
    // the same print job, including the document choice made for it.
    private var ultimaImpresion: (suspend (ImpresoraTickets) -> Result<Unit>)? = null

    // Guards lanzarImpresion against overlapping jobs. It is set before the coroutine starts and
    // cleared in its finally block, even when the result is dropped because another sale was
    // opened meanwhile.
    internal var imprimiendo = false

    // Pairs the sale as it was before the abono with the newly created abono;
    // reintentarComprobante prints the receipt from this pair. It is cleared by
    // cerrarTrasComprobante and whenever a sale is opened or closed.
    private var ultimoComprobante: Pair<VentaDetalleResponse, VentaPagoDetalleItemResponse>? = null

    /** Permiso para ver el detalle de la venta. */
    private val puedeVerDetalle: Boolean
        get() = sessionManager.hasPermission(AppPermission.VENTAS_VER_DETALLE)

    /** Visibilidad del botón de anular: requiere el permiso VENTAS_ANULAR. */
    val puedeAnular: Boolean get() = sessionManager.hasPermission(AppPermission.VENTAS_ANULAR)

    /** Visibilidad del botón de devolver: requiere el permiso VENTAS_DEVOLVER. */
    val puedeDevolver: Boolean get() = sessionManager.hasPermission(AppPermission.VENTAS_DEVOLVER)

    /** Roles con escritura (ADMIN/GERENTE) — visibilidad del botón de reasignar cliente. */
    val puedeReasignarCliente: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /** Visibilidad del botón "Marcar incobrable": roles ADMIN/GERENTE. */
    val puedeMarcarIncobrable: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /**
     * Visibilidad del botón "Anular en SAT".
     * Sigue la capacidad 'anulacion' de la empresa; sin claims se permite.
     */
    val puedeAnularFel: Boolean
        get() = sessionManager.userInfo.value?.fel_capacidades?.anulacion ?: true

    /** Visibilidad del botón "Certificar en SAT". Solo si la empresa usa FEL. */
    val puedeCertificar: Boolean
        get() = sessionManager.userInfo.value?.empresa_usa_fel == true

    /** Visibilidad de cambiaria. Sigue la capacidad 'factura_cambiaria'; sin claims se permite. */
    val puedeCambiaria: Boolean
        get() = sessionManager.userInfo.value?.fel_capacidades?.facturaCambiaria ?: true

    // The coroutines launched here live in viewModelScope from construction until the ViewModel is
    // cleared. They are not restarted for each opened sale.
    init {
        // The configuration read runs only when the repository was passed in, and it runs once at
        // construction.
        configuracionVentas?.let { repo ->
            viewModelScope.launch {
                cargarMostrarSelloDetalle(repo)
            }
        }
        // Without a message bus, these three state fields are not cleared automatically. The UI
        // must clear them itself through cerrarAvisoExito, cerrarErrorTracking and
        // cerrarErrorCompartir.
        if (uiMessageBus != null) {
            avisarAlCambiar({ errorTracking(it) }, OverlayMessages::errorOperacion) {
                it.limpiarErrorTracking()
            }
            avisarAlCambiar({ errorCompartir(it) }, OverlayMessages::errorOperacion) {
                it.resetearCompartir()
            }
            avisarAlCambiar({ avisoExito(it) }, OverlayMessages::exitoOperacion) {
                it.limpiarAvisoExito()
            }
        }
    }

    /** Traduce un error del back-end a mensaje operacional; usa [defecto] si viene en blanco. */
    private fun avisarError(e: BackendException, defecto: String) {
        // ifBlank replaces an empty backend message with the fallback. For example, mensaje ""
        // with defecto "No se pudo descartar el borrador" shows the fallback text in the overlay.
        uiMessageBus?.emit(OverlayMessages.errorOperacion(e.mensaje.ifBlank { defecto }))
    }

    /**
     * Observa un campo del estado: cada vez que toma un valor no nulo distinto emite el aviso
     * global y limpia el campo en el estado.
     */
    private fun avisarAlCambiar(
        campo: (VentaDetalleUiState) -> String?,
        mensaje: (String) -> UiMessage,
        limpiar: (VentaDetalleUiState) -> VentaDetalleUiState,
    ) {
        // One collector per observed field. Each collector reads the whole state flow and reduces
        // it to that field before deduplicating.
        viewModelScope.launch {
            // distinctUntilChanged runs before filterNotNull, so once the field has been cleared
            // to null, the same text set again later still counts as a change. The sequence "A",
            // null, "A" emits twice. filterNotNull then drops the null produced by the clearing
            // itself.
            _uiState
                .map { campo(it) }
                .distinctUntilChanged()
                .filterNotNull()
                .collect { texto ->
                    uiMessageBus?.emit(mensaje(texto))
                    // Resetting the field to null right after emitting is what lets a later
                    // identical message pass distinctUntilChanged again.
                    _uiState.update(limpiar)
                }
        }
    }

    /**
     * Abre el detalle de la venta [ventaId] y resetea el estado.
     * No hace nada si se reemite el mismo `ventaId`.
     */
    fun abrir(ventaId: Long) {
        // Reopening the sale already shown keeps its loaded detail, open panels and drafts. A
        // different id, or the same id after cerrar has rebuilt the state without a ventaId, goes
        // through the full reset below.
        if (_uiState.value.ventaId == ventaId) return // misma venta ya abierta

        // Bumping the counter invalidates the ticket of any load still in flight for the previous
        // sale, so cargar drops its response when it arrives.
        generacion++
        ultimoComprobante = null
        // Both keys belong to the previous sale's forms. Clearing them makes the next submission
        // for this sale start with a fresh key.
        devolucionEnCursoKey = null
        abonoEnCursoKey = null

        // The state is replaced rather than copied, so nothing from the previous sale survives.
        // sinPermiso is set up front from the session, so a denial can show without any request.
        _uiState.value = VentaDetalleUiState(
            ventaId = ventaId,
            hoy = hoy(),
            sinPermiso = !puedeVerDetalle,
        )
        // Without VENTAS_VER_DETALLE, no request is made. The backend can still set sinPermiso
        // later through a 403 handled in manejarErrorDetalle.
        if (puedeVerDetalle) cargar(ventaId)
    }

    /** Cierra el detalle y resetea todo el estado (incrementa la generación). */
    fun cerrar() {
        // Same reset as abrir, but without a sale. The increment makes any in-flight load, and any
        // callback that checks generacion, drop its result.
        generacion++
        ultimoComprobante = null
        devolucionEnCursoKey = null
        abonoEnCursoKey = null
        _uiState.value = VentaDetalleUiState(hoy = hoy())
    }

    /** Recarga el detalle desde el back-end. */
    fun refresh() {
        // With no sale open there is nothing to reload.
        val id = _uiState.value.ventaId ?: return
        // Skipped while a load is running, so repeated refreshes do not stack requests. Also
        // skipped without the view permission.
        if (!puedeVerDetalle || _uiState.value.isLoading) return
        // hoy is read again, so the state's date follows the clock when the screen is refreshed on
        // a later day.
        _uiState.update { it.copy(hoy = hoy()) }
        cargar(id)
    }

    /** Limpia el aviso efímero de éxito. */
    fun cerrarAvisoExito() = _uiState.update { it.copy(avisoExito = null) }

    // ── Anulación ──────────────

    /**
     * Abre el diálogo de anulación de la venta cargada. No-op hasta que el detalle esté listo
     * (sin venta cargada no hay qué anular).
     */
    fun abrirDialogAnular() {
        // Needs the loaded detail. Before the first load finishes, the dialog does not open.
        val detalle = _uiState.value.detalle ?: return
        _uiState.update { it.copy(anular = AnularVentaDialogState()) }
        // Si la venta tiene pagos, se cargan las fuentes de dinero para la devolución.
        val totalPagado = detalle.pago?.totalPagado
        // Refund sources are fetched only when something was paid. With totalPagado null or zero,
        // no options load, fuenteSeleccionadaId stays null, and the request carries no refund
        // source.
        if (totalPagado != null && totalPagado.signum() > 0) {
            cargarFuentesDevolucion()
        }
    }

    /** Cierra el diálogo de anulación sin enviar (salvo que haya un envío en curso). */
    fun cerrarDialogAnular() {
        // Dismissing is refused while a submit is running, so the result callbacks still find the
        // dialog to clear or to attach the error to.
        if (_uiState.value.anular?.isSubmitting == true) return
        _uiState.update { it.copy(anular = null) }
    }

    /** Actualiza el motivo de la anulación (máximo 200 caracteres). */
    fun updateMotivoAnulacion(motivo: String) = _uiState.update {
        // take(200) truncates longer text, such as a paste, without warning. Any edit also clears
        // both the field error and the general error of the dialog.
        it.copy(anular = it.anular?.copy(motivo = motivo.take(200), motivoError = null, error = null))
    }

    /** Elegir la fuente de la devolución/anulación (null = sin fuente). */
    fun seleccionarFuenteDevolucion(id: Long?) {
        // A null id is a valid choice and means an anulación without refund.
        _uiState.update { it.copy(anular = it.anular?.copy(fuenteSeleccionadaId = id)) }
    }

    // Validates the motive, marks the dialog as submitting and runs the request through
    // ejecutarAccion. On success the dialog closes with a notice and the detail reloads. On
    // failure the dialog stays open with isSubmitting off and the backend message or a default
    // text.
    fun confirmarAnulacion() {
        val dialog = _uiState.value.anular ?: return
        if (dialog.isSubmitting) return
        // The motive is trimmed before checking, so text made only of spaces counts as missing,
        // and the trimmed text is what gets sent.
        val motivo = dialog.motivo.trim()
        if (motivo.isBlank()) {
            _uiState.update { it.copy(anular = dialog.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        val id = _uiState.value.ventaId ?: return
        // dialog is the snapshot read above, so the copy keeps the motive and chosen source
        // exactly as they were when the user confirmed.
        _uiState.update { it.copy(anular = dialog.copy(motivoError = null, isSubmitting = true, error = null)) }
        ejecutarAccion(
            operacion = "anularVenta",
            ventaId = id,
            bloque = {
                // Devolución OPCIONAL: si se eligió una fuente se envía la
                // petición con esa devolución; si no, solo anulación.
                val req = AnularVentaRequest(
                    motivo = motivo,
                    fuenteDevolucionId = dialog.fuenteSeleccionadaId,
                )
                repository.anularVenta(id, req)
            },
            alTerminar = { it.anulacionCompletada() },
            alFallar = { s, mensaje -> s.errorAnulacion(mensaje) },
        )
    }

    /** Carga las fuentes para elegir a qué fuente se devuelve. */
    private fun cargarFuentesDevolucion() {
        // Loads the sources into the anulación dialog. The name map is stored with them so that a
        // source id can be shown by name.
        cargarFuentes({ it.iniciarCargaFuentes() }, { s, opciones, nombres -> s.fuentesDevolucionCargadas(opciones, nombres) })
    }

    /**
     * Trae las fuentes y, con permiso, el estado de las cajas físicas, y
     * enriquece cada opción (tipo + caja + aviso "sin cajero apertura" si la
     * caja ligada no tiene apertura activa). Si la lectura de cajas falla, las
     * fuentes se usan igual y la operación no se bloquea.
     */
    private fun cargarFuentes(
        alIniciar: (VentaDetalleUiState) -> VentaDetalleUiState,
        alTerminar: (VentaDetalleUiState, List<FuenteDevolucionOption>, Map<Long, String>) -> VentaDetalleUiState,
    ) {
        // Sin FUENTE_DINERO_VER no se pide el listado.
        if (!sessionManager.hasPermission(AppPermission.FUENTE_DINERO_VER)) return
        // The sale id is captured before the request, so the check below can drop a response that
        // arrives after the user switched sales.
        val ventaId = _uiState.value.ventaId
        _uiState.update { alIniciar(it) }
        viewModelScope.launch {
            // A failed source read gives null, which later becomes an empty option list rather
            // than an error.
            val fuentes = leerSinFallar { fuenteDineroRepository.listarActivas() }
            // Cajas solo para enriquecer: sin CAJAS_VER o si la lectura falla,
            // la etiqueta de caja simplemente no se muestra.
            val cajasPorCodigo = if (fuentes != null && sessionManager.hasPermission(AppPermission.CAJAS_VER)) {
                // Boxes are indexed by code to match each source's codigoCajaFisica. They are
                // fetched only when the sources loaded.
                leerSinFallar { cajaFisicaRepository.listarActivas() }?.associateBy { it.codigo }
            } else null
            // When the sale changed, the loading flag set by alIniciar is left alone, because
            // abrir or cerrar have already rebuilt the whole state.
            if (_uiState.value.ventaId != ventaId) return@launch  // cambió la venta mostrada
            // Only active sources that allow egresos are offered as refund options.
            val opciones = (fuentes ?: emptyList())
                .filter { it.activa && it.permiteEgresos }
                .map { f ->
                    val tipo = TipoFuente.from(f.tipoFuente)
                    // cajaCerrada is true only for a CAJA_OPERATIVA source when the boxes were
                    // read and its box is either missing or has aperturaActivaId null. If
                    // CAJAS_VER is missing or the box read failed, cajasPorCodigo is null and no
                    // source is flagged.
                    val caja = cajasPorCodigo?.get(f.codigoCajaFisica)
                    FuenteDevolucionOption(
                        id = f.id,
                        nombre = f.nombre,
                        tipoFuente = tipo,
                        nombreCaja = f.nombreCajaFisica,
                        cajaCerrada = tipo == TipoFuente.CAJA_OPERATIVA &&
                            cajasPorCodigo != null && caja?.aperturaActivaId == null,
                        nombreCajero = caja?.takeIf { it.aperturaActivaId != null }?.nombreCajero,
                        // Saldo actual de la fuente.
                        saldoActual = f.saldoActual,
                    )
                }
            // Names come from all returned sources, before the active and egresos filter, so ids
            // of sources that cannot be chosen still resolve to a name.
            val nombresFuentes = (fuentes ?: emptyList()).associate { it.id to it.nombre }
            _uiState.update { alTerminar(it, opciones, nombresFuentes) }
        }
    }

    // Builds the return form from the loaded sale. Only CONFIRMADA sales with VENTAS_DEVOLVER
    // qualify. Each top-level line with quantity left becomes a row, and nothing opens when no row
    // remains.
    fun abrirDevolucion() {
        val det = _uiState.value.detalle ?: return
        if (EstadoVenta.from(det.estadoVenta) != EstadoVenta.CONFIRMADA || !puedeDevolver) return
        // A newly opened form always starts without a key, so its first submission is treated as a
        // new operation.
        devolucionEnCursoKey = null

        // Present each top-level line in the unit it was sold in: lines with a presentation
        // show quantities divided by factorConversion, the rest 1:1 in the base unit.
        // Combo component rows (comboId != null) are hidden here.
        val uno = Decimal("1")
        val lineas = det.lineas
            .filter { it.comboId == null }
            .mapNotNull { l ->
                val devuelto = l.cantidadDevuelta ?: Decimal.ZERO
                // Returnable amount in base units, with a null cantidadDevuelta counted as zero.
                // For example, cantidad 10 with 10 already returned gives 0, and the line is
                // skipped.
                val restableBase = l.cantidad.minus(devuelto)
                if (restableBase.signum() <= 0) return@mapNotNull null
                val factor = l.factorConversion
                // A line counts as per-presentation only with a presentation id and a positive
                // factor. A null or zero factor falls back to base units with factor 1, which also
                // keeps the divisions below from dividing by zero.
                val esPres = l.presentacionId != null && factor != null && factor.signum() > 0
                val f = if (esPres) factor!! else uno
                // Example: cantidad 24, factor 12, cantidadPresentacion null and cantidadDevuelta
                // 12. Then vendido is 24/12 = 2, yaDevuelto is 12/12 = 1 and neto is 1, each
                // division kept to 4 decimals. A stored cantidadPresentacion is used as is.
                val vendido = if (esPres) l.cantidadPresentacion ?: aritmetica.dividir(l.cantidad, f, 4) else l.cantidad
                val yaDevuelto = if (esPres) aritmetica.dividir(devuelto, f, 4) else devuelto
                DevolucionLineaUi(
                    ventaDetalleId = l.id,
                    // Current product name if present, else the name stored on the sale.
                    nombreProducto = l.nombreProductoActual ?: l.nombreProducto,
                    codigoInterno = l.codigoInterno,
                    presentacionNombre = l.presentacionNombre,
                    unidadMedidaAbreviatura = l.unidadMedidaAbreviatura,
                    esPorPresentacion = esPres,
                    factorConversion = f,
                    vendido = vendido,
                    yaDevuelto = yaDevuelto,
                    neto = vendido.minus(yaDevuelto),
                    // Per-item figures taken from the sale line.
                    precioUnitario = l.precioUnitario,
                    descuento = l.descuento,
                    subtotalVendido = l.subtotal,
                )
            }
        // When everything has been returned, or only combo components remain, there is nothing to
        // offer and the panel stays closed.
        if (lineas.isEmpty()) return

        // Without a document number, the internal number is zero-padded to six digits, so 42
        // becomes "000042".
        val form = DevolucionFormUi(
            ventaId = det.id,
            numeroVenta = det.numeroDocumento ?: det.numeroInterno.toString().padStart(6, '0'),
            // Pending balance of the sale; zero when there is no payment data.
            saldoPendiente = det.pago?.saldoPendiente ?: Decimal.ZERO,
            esFacturada = det.documentoFelId != null,
            lineas = lineas,
        )
        // Open the form, then load the restitution-source options.
        _uiState.update {
            it.copy(panelMode = VentaPanelMode.DEVOLUCION, devolucion = form)
        }
        // Loading marks the form with isCargandoFuentes and later fills its options; the name map
        // is ignored here. Without FUENTE_DINERO_VER, cargarFuentes returns before either step, so
        // the form keeps no options.
        cargarFuentes({ it.marcarDevolucionAbierta() }, { s, opciones, _ -> s.copy(devolucion = s.devolucion?.copy(fuentes = opciones, isCargandoFuentes = false)) })
    }

    // Return form edits.
    fun setDevolucionMotivo(motivo: MotivoDevolucion) = actualizarDevolucion { f ->
        // Un cambio de motivo reinicia el reingreso y el motivo de consumo de cada línea.
        f.aplicarMotivo(motivo)
    }

    // The note is stored as typed. Trimming, and turning a blank note into null, happen in
    // confirmarDevolucion.
    fun setDevolucionNota(nota: String) = actualizarDevolucion { it.copy(nota = nota) }

    // Goes through fijarCantidad, which clamps the value to 0..neto and recomputes the subtotals
    // and the credit and refund split.
    fun setDevolucionCantidad(ventaDetalleId: Long, cantidad: Decimal) =
        actualizarDevolucion { f -> f.fijarCantidad(ventaDetalleId, cantidad) }

    // Goes through alternarReingresa, which also decides the line's consumption reason when stock
    // is not put back.
    fun toggleDevolucionReingresa(ventaDetalleId: Long, reingresa: Boolean) =
        actualizarDevolucion { f -> f.alternarReingresa(ventaDetalleId, reingresa) }

    // Sets the consumption reason of one line.
    fun setDevolucionMotivoConsumo(ventaDetalleId: Long, motivo: MotivoConsumoLote) =
        actualizarDevolucion { f ->
            f.copy(lineas = f.lineas.map {
                // Only the matching line changes. An unknown id leaves the form unchanged.
                if (it.ventaDetalleId == ventaDetalleId) it.copy(motivoConsumo = motivo) else it
            })
        }

    // Restitution source of a partial return.
    fun seleccionarFuenteDevolucionParcial(id: Long?) =
        actualizarDevolucion { it.copy(fuenteSeleccionadaId = id) }

    fun cancelarDevolucion() {
        // Never dismiss mid-flight.
        if (_uiState.value.devolucion?.isSubmitting == true) return
        // Dropping the key on cancel makes a reopened form submit as a new operation, not as a
        // retry.
        devolucionEnCursoKey = null
        _uiState.update { it.copy(panelMode = VentaPanelMode.DETALLE, devolucion = null) }
    }

    /**
     * Handles BACK by closing one panel level: detalle → not consumed (the host exits);
     * seguimiento → detalle; devolución/crédito/FEL → closes the panel; abono → source
     * selector, then receipt phase, then error or close. Nothing happens while an abono
     * is submitting. Returns true if the back was consumed.
     */
    fun atras(): Boolean {
        // Reads one snapshot, so every branch below decides on the same state.
        val s = _uiState.value
        when (s.panelMode) {
            VentaPanelMode.DETALLE -> return false       // sin nivel consumido → el host sale
            VentaPanelMode.DEVOLUCION -> cancelarDevolucion()
            VentaPanelMode.GESTION_CREDITO -> cerrarGestionCredito()
            VentaPanelMode.SEGUIMIENTO -> volverADetalle()
            VentaPanelMode.CERTIFICAR_FEL -> cerrarCertificarFel()
            // Order matters. An open source selector closes first. Next, a receipt phase other
            // than NINGUNA closes the panel. A running submit then blocks the back, an error
            // cancels the form and drops its key, and otherwise the form closes back to credit
            // management.
            VentaPanelMode.REGISTRAR_ABONO, VentaPanelMode.SALDAR_FACTURA -> when {
                s.abono?.mostrarSelectorFuente == true -> cerrarSelectorFuente()
                (s.abono?.comprobanteFase ?: ComprobanteFase.NINGUNA) != ComprobanteFase.NINGUNA -> cerrarTrasComprobante()
                s.abono?.isSubmitting == true -> Unit            // no te saca a media petición
                s.abono?.error != null -> cancelarAbonoTrasError()
                else -> cerrarRegistrarAbono()
            }
        }
        // Every mode except DETALLE reports the back as consumed, even when the chosen action
        // returned early because something was still submitting.
        return true
    }

    // Any logistics error left over from an earlier attempt is cleared on entry.
    fun abrirSeguimiento() {
        _uiState.update {
            it.copy(
                panelMode = VentaPanelMode.SEGUIMIENTO,
                errorLogistica = null,
            )
        }
    }

    // Goes back to the detail and clears the logistics error.
    fun volverADetalle() {
        // Never dismiss the Seguimiento panel mid-flight.
        if (_uiState.value.isSubmittingLogistica) return
        _uiState.update {
            it.copy(
                panelMode = VentaPanelMode.DETALLE,
                errorLogistica = null,
            )
        }
    }

    /**
     * Advances the sale's logistics state to the next step of its variant, if there is one.
     */
    fun avanzarEstadoLogistico() {
        // Does nothing without a loaded detail, or when siguienteEstadoLogistico finds no next
        // step for the current state.
        val det = _uiState.value.detalle ?: return
        // A null requiereEntrega counts as false, so such orders skip EN_ENTREGA.
        val siguiente = siguienteEstadoLogistico(
            EstadoLogistico.from(det.estadoLogistico),
            det.requiereEntrega == true,
        ) ?: return
        actualizarLogistica(det.id, siguiente)
    }

    /** Marks the order as not delivered. */
    fun marcarNoEntregado() {
        val det = _uiState.value.detalle ?: return
        // Sent whatever the current state is. No local transition check runs before the request.
        actualizarLogistica(det.id, EstadoLogistico.NO_ENTREGADO)
    }

    private fun actualizarLogistica(ventaId: Long, nuevo: EstadoLogistico) {

        // Only one logistics update runs at a time. The flag is cleared in finally, whether the
        // call succeeds or fails.
        if (_uiState.value.isSubmittingLogistica) return

        _uiState.update {

            it.copy(
                isSubmittingLogistica = true,
                errorLogistica = null
            )

        }

        // On success the detail reloads only if the same sale is still shown, but Actualizada is
        // sent either way, so collectors of evento hear of the change even after a switch.
        ejecutarOperacion(
            true,
            operacion =
                "actualizarEstadoLogistico",
            operation = {

                repository.actualizarEstadoLogistico(

                    ventaId,
                    ActualizarEstadoLogisticoRequest(
                        estadoLogistico = nuevo
                    )

                )

            },
            onSuccess = {

                if (_uiState.value.ventaId == ventaId) {

                    cargar(ventaId)

                }

                eventos.send(
                    VentaDetalleEvento.Actualizada
                )

            },
            onError = { e ->

                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {

                    // PLAN_LIMIT_EXCEEDED also raises the global dialog, in addition to the inline
                    // error set below.
                    mostrarDialogError(e)

                }

                if (_uiState.value.ventaId == ventaId) {

                    // The inline error is written only for the same sale, so a late failure is not
                    // shown on another one.
                    _uiState.update {

                        it.copy(
                            errorLogistica =
                                e.mensaje.ifBlank {

                                    "No se pudo actualizar el estado"

                                }
                        )

                    }

                }

            },
            finally = {

                _uiState.update {

                    // Runs whatever sale is now shown. On a rebuilt state it only clears a flag
                    // that is already off.
                    it.copy(
                        isSubmittingLogistica = false
                    )

                }

            }
        )

    }

    // Linear workflow PENDIENTE → EN_PREPARACION → LISTO → EN_ENTREGA → ENTREGADO, where
    // EN_ENTREGA applies only to delivery orders. For example, LISTO with requiereEntrega true
    // gives EN_ENTREGA, and with false jumps to ENTREGADO. Any other state, including null, gives
    // null.
    private fun siguienteEstadoLogistico(
        estado: EstadoLogistico?,
        requiereEntrega: Boolean
    ): EstadoLogistico? {

        return when (estado) {

            EstadoLogistico.PENDIENTE ->

                EstadoLogistico.EN_PREPARACION

            EstadoLogistico.EN_PREPARACION ->

                EstadoLogistico.LISTO

            EstadoLogistico.LISTO ->

                if (requiereEntrega) {

                    EstadoLogistico.EN_ENTREGA

                } else {

                    EstadoLogistico.ENTREGADO

                }

            EstadoLogistico.EN_ENTREGA ->

                EstadoLogistico.ENTREGADO

            else -> null

        }
    }

    /**
     * Compartir el seguimiento de la venta. El backend devuelve la URL de
     * tracking; la UI lanza el share sheet a partir de
     * [VentaDetalleUiState.compartirParams]. Esta capa solo emite ese estado.
     */
    fun compartirSeguimiento() {
        val state = _uiState.value
        // Ignored while a link request is still pending.
        if (state.compartiendoTracking) return
        val detalle = state.detalle ?: return
        val ventaId = detalle.id
        // Clearing errorTracking first means an identical error text from this attempt still
        // reaches the init collector as a new value.
        _uiState.update { it.copy(compartiendoTracking = true, errorTracking = null) }

        // The share parameters are built from the detail captured before the request, not from a
        // later reload. numeroDocumento falls back to "#" plus the internal number, for example
        // "#42".
        ejecutarOperacion(
            mostrarLoading = false,
            tag = "trackingLink",
            operacion = { repository.obtenerTrackingLink(ventaId) },
            onSuccess = { link ->
                // Solo emitir el share si esta venta sigue vigente.
                if (_uiState.value.ventaId == ventaId) {
                    _uiState.update {
                        it.copy(
                            compartirSeguimiento = CompartirSeguimientoParams(
                                url = link.url,
                                clienteNombre = detalle.nombreCliente,
                                clienteTelefono = detalle.clienteTelefono,
                                numeroDocumento = detalle.numeroDocumento ?: "#${detalle.numeroInterno}",
                                nombreEmpresa = sessionManager.userInfo.value?.empresa_nombre_comercial
                            )
                        )
                    }
                }
            },
            overrideErrorHandler = { error ->
                // Si se alcanzo el limite del plan, sacar ademas el dialog global.
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // The global dialog shows regardless of which sale is current; only the inline
                    // error below is limited to the same sale.
                    mostrarDialogError(error)
                }
                // Solo actualiza estado si la venta sigue vigente; de lo
                // contrario un error tardio salpicaria el alert sobre otra
                // venta distinta.
                if (_uiState.value.ventaId == ventaId) {
                    _uiState.update {
                        it.copy(
                            errorTracking = error.mensaje.ifBlank {
                                "No se pudo generar el link de seguimiento"
                            }
                        )
                    }
                }
            },
            onFinally = {
                _uiState.update { it.copy(compartiendoTracking = false) }
            }
        )
    }

    /** Cierra el dialog de seguimiento tras compartir o cancelar. */
    fun cerrarDialogSeguimiento() {
        _uiState.update { it.copy(compartirSeguimiento = null) }
    }

    /** Cierra el alert de error de seguimiento. */
    fun cerrarErrorTracking() {
        _uiState.update { it.copy(errorTracking = null) }
    }

    /** true si esta plataforma puede imprimir (el boton se muestra solo entonces). */
    val puedeImprimir: Boolean
        get() = impresora != null

    /** Imprime el ticket de la venta cargada en la impresora termica. */
    fun imprimir() {
        // Nothing to print until the detail has loaded.
        val det = _uiState.value.detalle ?: return
        // When ContenidoDocumentoVenta.requiereEleccion(det) is true, the choice sheet opens and
        // printing waits for elegirDocumento. Otherwise the ticket prints right away.
        if (ContenidoDocumentoVenta.requiereEleccion(det)) {
            abrirEleccionDocumento(AccionDocumentoVenta.IMPRIMIR)
        } else {
            lanzarImpresion { it.imprimirDetalleTicket(det) }
        }
    }

    // Records which action the chosen document is for. If a printer exists, it also calls
    // actualizarTituloTicket in the background; without one, only the sheet opens.
    private fun abrirEleccionDocumento(accion: AccionDocumentoVenta) {
        _uiState.update { it.copy(eligiendoDocumento = true, accionDocumento = accion) }
        val imp = impresora ?: return
        viewModelScope.launch {
            actualizarTituloTicket(imp)
        }
    }

    /** Materializa el documento elegido y dispara la impresión o el share sheet. */
    fun elegirDocumento(contenido: ContenidoDocumentoVenta) {
        val det = _uiState.value.detalle ?: return
        // accionDocumento picks the route. COMPARTIR shares; any other value prints, including a
        // null or leftover action.
        val accion = _uiState.value.accionDocumento
        _uiState.update { it.copy(eligiendoDocumento = false) }
        if (accion == AccionDocumentoVenta.COMPARTIR) {
            lanzarCompartir(det, contenido)
        } else {
            lanzarImpresion { it.elegirDocumentoImprimirVenta(det, contenido) }
        }
    }

    /** true si la plataforma puede compartir documentos (el botón se muestra solo entonces). */
    val puedeCompartir: Boolean
        get() = compartirDocumentos != null

    /** Comparte el documento de la venta cargada por el sistema. */
    fun compartir() {
        val det = _uiState.value.detalle ?: return
        if (ContenidoDocumentoVenta.requiereEleccion(det)) {
            abrirEleccionDocumento(AccionDocumentoVenta.COMPARTIR)
        } else {
            lanzarCompartir(det, ContenidoDocumentoVenta.AUTOMATICO)
        }
    }

    private fun lanzarCompartir(det: VentaDetalleResponse, contenido: ContenidoDocumentoVenta) {
        // Without a sharing service nothing happens, not even an error.
        val servicio = compartirDocumentos ?: return
        // Only one document generation runs at a time.
        if (_uiState.value.generandoCompartir) return
        // Captured so that the callbacks below can tell whether the user is still on the same
        // sale.
        val ventaIdActual = _uiState.value.ventaId
        _uiState.update { it.copy(generandoCompartir = true, errorCompartir = null) }
        viewModelScope.launch {
            servicio.preparar(det, contenido = contenido)
                .onSuccess { doc ->
                    // Leer el estado actual: si la venta cambio mientras se
                    // generaba el documento no debemos tocarlo; solo limpiar
                    // el spinner si nos quedamos en la misma.
                    _uiState.update { estado ->
                        if (estado.ventaId == ventaIdActual) estado.copy(generandoCompartir = false, compartir = doc)
                        else estado
                    }
                }
                .onFailure { error ->
                    // Solo persistir el error si seguimos en la misma venta.
                    _uiState.update { estado ->
                        if (estado.ventaId == ventaIdActual) {
                            estado.copy(generandoCompartir = false, errorCompartir = error.message ?: "No se pudo compartir la venta")
                        } else {
                            // La venta cambio: limpiar el spinner si aun
                            // estaba prendido pero NO setear errorCompartir
                            // para no contaminar el detalle nuevo.
                            estado.copy(generandoCompartir = false)
                        }
                    }
                }
        }
    }

    // Closing the share sheet also clears its toast.
    fun cerrarCompartir() = _uiState.update { it.copy(compartir = null, avisoCompartir = null) }

    fun cerrarErrorCompartir() = _uiState.update { it.copy(errorCompartir = null) }

    fun cerrarAvisoCompartir() = _uiState.update { it.copy(avisoCompartir = null) }

    fun recordarFormatoCompartir(formato: FormatoCompartir) {
        compartirDocumentos?.recordarFormato(formato)
    }

    // Returns false when the platform has no sharing service, so the caller can tell that the copy
    // did not happen.
    fun copiarArchivoCompartir(archivo: ArchivoCompartible): Boolean =
        compartirDocumentos?.copiarAlPortapapeles(archivo) ?: false

    fun abrirArchivoCompartir(archivo: ArchivoCompartible) {
        val abierto = compartirDocumentos?.abrir(archivo) ?: false
        if (!abierto) {
            // avisoCompartir is a pair of a success flag and a text. false marks it as a failure
            // notice.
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
        val servicio = compartirDocumentos ?: return
        viewModelScope.launch {
            // getOrDefault(false) treats a failed Result the same as a false one. Both show "No se
            // pudo guardar el archivo".
            val guardado = servicio.guardarComo(archivo).getOrDefault(false)
            _uiState.update {
                it.copy(
                    avisoCompartir = guardado to
                        if (guardado) "Archivo guardado" else "No se pudo guardar el archivo",
                )
            }
        }
    }

    fun avisarArchivoCopiado(mensaje: String) {
        // Copying ends the sharing flow: the sheet and its toast close, and the message goes to
        // avisoExito, which the init collector shows when a bus exists.
        _uiState.update { it.copy(avisoExito = mensaje, compartir = null, avisoCompartir = null) }
    }

    // ── Impresión ────────────────────────────────────────────

    fun imprimirFacturaYVenta() {
        // Prints both documents in one job, without going through elegirDocumento.
        val detalle = _uiState.value.detalle ?: return

        // Cierra la elección de documento antes de imprimir.
        _uiState.update { it.copy(eligiendoDocumento = false) }

        lanzarImpresion { impresora -> impresora.imprimirFacturaYVenta(detalle) }
    }

    fun cerrarEleccionDocumento() = _uiState.update { it.copy(eligiendoDocumento = false) }

    fun imprimirEstadoCuenta() {
        val detalle = _uiState.value.detalle ?: return
        // The account statement needs payment data, so a sale without pago prints nothing.
        if (detalle.pago == null) return
        lanzarImpresion { impresora -> impresora.imprimirEstadoCuenta(detalle) }
    }

    fun reintentarImpresion() {
        // Without an earlier job there is nothing to repeat.
        val accion = ultimaImpresion ?: return
        lanzarImpresion(accion)
    }

    fun resetearImpresion() {
        // Imprimiendo is never replaced while a job runs. Success and error states can be reset to
        // Idle.
        if (_uiState.value.impresion is EstadoImpresion.Imprimiendo) return
        _uiState.update { it.copy(impresion = EstadoImpresion.Idle) }
    }

    private fun lanzarImpresion(accion: suspend (ImpresoraTickets) -> Result<Unit>) {
        // Without a printer the call is a no-op, and ultimaImpresion keeps its previous value.
        val impresoraSvc = impresora ?: return
        if (imprimiendo) return
        imprimiendo = true
        ultimaImpresion = accion
        // Captured so that a result arriving after another sale was opened is ignored.
        val ventaIdSoloLectura = _uiState.value.ventaId

        _uiState.update { it.copy(impresion = EstadoImpresion.Imprimiendo) }

        viewModelScope.launch {
            // The finally clears the flag on success, failure, a stale result and cancellation
            // alike.
            try {
                val resultado = accion(impresoraSvc)
                // Ignora el resultado si mientras tanto se cargó otra venta.
                if (_uiState.value.ventaId != ventaIdSoloLectura) return@launch
                // A failed Result becomes Error with the exception message, or a default text. The
                // connection type comes from an ImpresoraException; any other exception type gives
                // a null tipoConexion.
                resultado
                    .onSuccess {
                        _uiState.update {
                            it.copy(
                                impresion =    EstadoImpresion.Exito,
                            )
                        }
                    }
                    .onFailure { e ->
                        _uiState.update { it.copy(impresion = EstadoImpresion.Error(e.message ?: "Error al imprimir", (e as? ImpresoraException)?.tipoConexion)) }
                    }
            } finally {
                imprimiendo = false
            }
        }
    }

    // ── Certificar electrónicamente (FEL) ────────────────────

    /** Abre el panel de certificación FEL con el receptor precargado desde la venta o el cliente;
     *  sin un NIT válido el receptor queda como Consumidor Final. */
    fun abrirCertificarFel() {
        // Needs the loaded detail, since the receptor is prefilled from it.
        val detalle = _uiState.value.detalle ?: return
        val nitVenta = detalle.receptorNit?.trim().orEmpty()
        val nitCliente = detalle.clienteNit?.trim().orEmpty()
        // "CF" in any letter case counts as no NIT, the same as a blank value.
        val esNitVenta = nitVenta.isNotBlank() && !nitVenta.equals("CF", ignoreCase = true)
        val esNitCliente = nitCliente.isNotBlank() && !nitCliente.equals("CF", ignoreCase = true)
        // Priority is the sale's receptor NIT, then the client's NIT, else Consumidor Final with
        // empty fields. For example, receptorNit "cf" and clienteNit "1234567" take the second
        // branch with nombreCliente. In the first branch a blank receptorNombre falls back to
        // nombreCliente.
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
        // The client's email is prefilled even in Consumidor Final mode. Its format is checked
        // only in certificarFel.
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
        // Closing is refused while a certification is submitting, so its callbacks still find the
        // panel.
        if (_uiState.value.fel?.isSubmitting == true) return
        _uiState.update { it.copy(panelMode = VentaPanelMode.DETALLE, fel = null) }
    }

    // Mutadores del estado `fel`.
    fun setFelReceptorModo(modo: FelReceptorModo) = actualizarFel { it.copy(receptorModo = modo) }

    // Values are stored as typed. Trimming happens in consultarFelNit and certificarFel.
    fun setFelReceptorNit(v: String) = actualizarFel { it.copy(receptorNit = v) }

    fun setFelReceptorNombre(v: String) = actualizarFel { it.copy(receptorNombre = v) }

    fun setFelReceptorCorreo(v: String) = actualizarFel { it.copy(receptorCorreo = v) }

    // Does nothing while the FEL panel is closed, because fel stays null.
    private fun actualizarFel(cambio: (CertificarFelUiState) -> CertificarFelUiState) {
        _uiState.update { it.copy(fel = it.fel?.let(cambio)) }
    }

    fun consultarFelNit() {
        val fel = _uiState.value.fel ?: return
        // Only one lookup runs at a time.
        if (fel.consultandoNit) return
        val nit = fel.receptorNit.trim()
        if (nit.isBlank()) {
            actualizarFel { it.copy(errorMessage = "Ingresa el NIT a consultar") }
            return
        }
        // Captured so that a lookup answer arriving after a switch of sales is ignored.
        val ventaId = _uiState.value.ventaId
        actualizarFel { it.copy(consultandoNit = true, errorMessage = null) }
        ejecutarOperacion(
            operacion = "consultarNitFel",
            bloquearUi = false,
            alExito = alExito@{ resultado: ConsultaNitResponse ->
                // Ignora la respuesta si mientras tanto se abrió otra venta.
                if (_uiState.value.ventaId != ventaId) return@alExito
                val nombre = resultado.nombre
                // A lookup counts only when the record is found and a non-blank name came back.
                // The official NIT then replaces the typed one; when the response NIT is blank,
                // the typed NIT is kept.
                if (resultado.encontrado && !nombre.isNullOrBlank()) {
                    val nitOficial = resultado.nit.takeUnless { it.isNullOrBlank() } ?: nit
                    actualizarFel {
                        it.copy(
                            consultandoNit = false,
                            receptorNit = nitOficial,
                            receptorNombre = resultado.nombre,
                            nitConsultado = nitOficial,
                            consultaMensaje = null,
                        )
                    }
                } else {
                    // Not found, or found without a name: the typed NIT and name stay, a message
                    // explains why, and nitConsultado is cleared.
                    actualizarFel {
                        it.copy(
                            consultandoNit = false,
                            consultaMensaje = resultado.mensaje ?: "NIT no encontrado",
                            nitConsultado = null,
                        )
                    }
                }
            },
            alError = alError@{ error: BackendException ->
                if (_uiState.value.ventaId != ventaId) return@alError
                // A failed lookup is shown like a miss, with the backend message or a default
                // text, and never blocks certifying by hand.
                actualizarFel {
                    it.copy(
                        consultandoNit = false,
                        consultaMensaje = error.mensaje.takeUnless { m -> m.isNullOrBlank() }
                            ?: "No se pudo consultar el NIT",
                        nitConsultado = null,
                    )
                }
            },
        ) {
            felRepository.consultarNit(nit)
        }
    }

    fun certificarFel(seleccion: CertificarFelSeleccion) {
        // A single snapshot is read, so validation and the request all use the same panel values.
        val snapshot = _uiState.value
        val fel = snapshot.fel ?: return
        if (fel.isSubmitting) return
        val ventaId = snapshot.ventaId ?: return

        // --- Validación del receptor ---
        val receptorNit: String
        val receptorNombre: String?
        if (fel.receptorModo == FelReceptorModo.NIT) {
            val nit = fel.receptorNit.trim()
            if (nit.isBlank()) {
                actualizarFel { it.copy(errorMessage = "Ingresa el NIT del receptor o cambia a Consumidor Final") }
                return
            }
            val nombre = fel.receptorNombre.trim()
            if (nombre.isBlank()) {
                actualizarFel { it.copy(errorMessage = "Ingresa el nombre del receptor (consulta el NIT o escríbelo)") }
                return
            }
            receptorNit = nit
            receptorNombre = nombre
        } else {
            receptorNit = "CF"
            receptorNombre = null
        }
        // A blank email is sent as null and skips the check. A non-blank one must match
        // CORREO_VALIDO: one @, no spaces, and a dot after the @, so text with no dot after the @
        // is rejected.
        val correo = fel.receptorCorreo.trim().ifBlank { null }
        if (correo != null && !CORREO_VALIDO.matches(correo)) {
            actualizarFel { it.copy(errorMessage = "El correo del receptor no tiene un formato válido") }
            return
        }

        // A total selection sends null line ids; a partial one sends the chosen ids.
        // usarFechaActual is taken from the selection as chosen by the user.
        val request = CertificarFelRequest(
            ventaId = ventaId,
            ventaDetalleIds = if (seleccion.total) null else seleccion.lineaIds,
            receptorNit = receptorNit,
            receptorNombre = receptorNombre,
            receptorCorreo = correo,
            usarFechaActual = seleccion.certificarConFechaHoy,
        )
        actualizarFel { it.copy(isSubmitting = true, errorMessage = null) }
        ejecutarOperacion(
            operacion = "certificarFel",
            bloquearUi = true,
            alExito = { _: DocumentoFelResponse ->
                val actual = _uiState.value
                if (actual.ventaId != null && actual.ventaId == ventaId) {
                    // For the same sale, the panel closes with a notice and the detail reloads.
                    // Actualizada is sent in every case.
                    _uiState.update { it.copy(fel = null, avisoExito = "Documento certificado correctamente", panelMode = VentaPanelMode.DETALLE) }
                    cargar(ventaId)
                }
                eventos.send(VentaDetalleEvento.Actualizada)
            },
            alError = alError@{ error: BackendException ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                // The overlay error is emitted even after the user has moved to another sale. Only
                // the inline panel error is limited to the same sale.
                avisarError(error, "No se pudo certificar el documento")
                if (_uiState.value.ventaId != ventaId) return@alError
                actualizarFel { it.copy(isSubmitting = false, errorMessage = error.mensaje.takeUnless { m -> m.isNullOrBlank() } ?: "No se pudo certificar el documento") }
            },
            alFinalizar = { actualizarFel { it.copy(isSubmitting = false) } },
        ) { felRepository.certificar(request) }
    }

    // Opens only for sales with payment data. A finished print status is reset on the way in and
    // on the way out.
    fun abrirGestionCredito() {
        if (_uiState.value.detalle?.pago == null) return
        resetearImpresion()
        _uiState.update {
            it.copy(panelMode = VentaPanelMode.GESTION_CREDITO)
        }
    }

    fun cerrarGestionCredito() {
        resetearImpresion()
        _uiState.update {
            it.copy(panelMode = VentaPanelMode.DETALLE)
        }
    }

    // Both entry points share abrirFormularioAbono and differ only in the saldar flag.
    fun abrirRegistrarAbono() = abrirFormularioAbono(esSaldar = false)

    fun abrirSaldarTotal() = abrirFormularioAbono(esSaldar = true)

    // ── Formulario de registrar abono ───────────────────────────────────

    /** Abre el formulario para registrar un abono o saldar la factura. */
    private fun abrirFormularioAbono(esSaldar: Boolean) {
        // Needs a detail with saldoPendiente, so a sale without payment data does not open the
        // form.
        val d = _uiState.value.detalle ?: return
        val saldo = d.pago?.saldoPendiente ?: return
        // A newly opened form never reuses a key left from an earlier unfinished attempt.
        abonoEnCursoKey = null
        // Saldar prefills the whole pending balance as cents. A plain abono starts with no amount.
        _uiState.update {
            it.copy(
                panelMode = if (esSaldar) VentaPanelMode.SALDAR_FACTURA else VentaPanelMode.REGISTRAR_ABONO,
                abono = AbonoFormUi(
                    esSaldar = esSaldar,
                    montoCents = if (esSaldar) saldo.aCentavos() else null,
                ),
            )
        }
        // Carga las fuentes de cobro si aún no están cargadas.
        if (_uiState.value.fuentesCobro.isEmpty()) cargarContextoCobro()
    }

    /** Toggle IMPRESIÓN */
    fun updateImprimirComprobante(v: Boolean) =
        actualizarAbono { conImprimirComprobante(v, it) }

    /**
     * Reintenta imprimir el comprobante del último abono ya registrado.
     */
    fun reintentarComprobante() {
        // Needs both a stored receipt and a printer. The phase switches to IMPRIMIENDO, with the
        // previous error cleared, before printing starts.
        val (venta, pago) = ultimoComprobante ?: return
        val imp = impresora ?: return
        // Passed along so that the suspend step can ignore its result if another sale was opened
        // meanwhile.
        val ventaId = _uiState.value.ventaId
        actualizarAbono { conComprobanteReintentado(it) }
        viewModelScope.launch {
            // Éxito cierra el paso del comprobante; un fallo lo deja en ERROR para reintentar.
            reintentarComprobanteSuspend(imp, venta, pago, ventaId)
        }
    }

    /** Cierra el panel tras imprimir el comprobante. */
    fun cerrarTrasComprobante() {
        // Dropping the stored receipt ends any further retries. The panel returns to credit
        // management.
        ultimoComprobante = null
        _uiState.update { it.copy(panelMode = VentaPanelMode.GESTION_CREDITO, abono = null) }
    }

    /** Cierra el formulario sin registrar nada */
    fun cerrarRegistrarAbono() {
        val abono = _uiState.value.abono
        if (abono?.isSubmitting == true) return    // no se cancela un register-abono durante el submit

        _uiState.update { it.copy(panelMode = VentaPanelMode.GESTION_CREDITO, abono = null) }
    }

    /**
     * Cancela el formulario de abono tras un error y descarta la clave
     * del abono en curso.
     */
    fun cancelarAbonoTrasError() {
        // Unlike cerrarRegistrarAbono, this also drops the key, so the next attempt is a new
        // operation and not a retry of the failed one.
        abonoEnCursoKey = null
        _uiState.update { it.copy(panelMode = VentaPanelMode.GESTION_CREDITO, abono = null) }
    }

    // ── Update de campos del form de abono ─────────────────────────────

    fun abrirSelectorFuente() = actualizarAbono { conSelectorFuenteAbierto(it) }

    fun cerrarSelectorFuente() = actualizarAbono { conSelectorFuenteCerrado(it) }

    fun seleccionarFuenteAbono(fuente: FuenteCobroItemResponse) = actualizarAbono { conFuenteAbono(fuente, it) }

    fun updateAbonoTipoPago(tipo: TipoPagoVenta) = actualizarAbono { conTipoPagoAbono(tipo, it) }

    // Guarda el monto como Long de centavos.
    fun updateAbonoMontoCents(v: Long?) = actualizarAbono { conMontoAbono(v, it) }

    fun updateAbonoMontoRecibidoCents(v: Long?) =
        actualizarAbono { conMontoRecibidoAbono(v, it) }

    fun updateAbonoReferencia(v: String) = actualizarAbono { conReferenciaAbono(v, it) }

    // Shared mutator for the abono form. Edits are ignored while no form is open.
    internal fun actualizarAbono(cambio: (AbonoFormUi) -> AbonoFormUi) {
        _uiState.update { s -> s.copy(abono = s.abono?.let(cambio)) }
    }

    // A failed read leaves an empty list. abrirFormularioAbono reloads whenever the list is empty,
    // so the next opening tries again.
    private fun cargarContextoCobro() {
        val ventaId = _uiState.value.ventaId
        _uiState.update { it.copy(isCargandoFuentesCobro = true) }
        viewModelScope.launch {
            val fuentes = leerSinFallar { repository.obtenerContextoCobro() }
            // Descarta el resultado si entretanto se cambió de venta.
            if (_uiState.value.ventaId != ventaId) return@launch
            _uiState.update { s ->
                s.copy(fuentesCobro = fuentes ?: emptyList(), isCargandoFuentesCobro = false)
            }
        }
    }

    /** Valida el formulario, genera (o reutiliza) la Idempotency-Key de ESTE abono y lanza el registro. */
    fun confirmarAbono() {
        val s = _uiState.value
        val form = s.abono ?: return
        if (form.isSubmitting) return
        val id = s.ventaId ?: return
        // A missing payment block counts as a zero balance, so any positive amount is then
        // rejected as too high.
        val saldo = s.detalle?.pago?.saldoPendiente ?: Decimal.ZERO
        val montoCents = form.montoCents
        // A null or non-positive amount is rejected before any conversion or comparison.
        if (montoCents == null || montoCents <= 0L) {
            actualizarAbono { it.copy(montoError = "Ingresa un monto válido.") }
            return
        }
        val monto = centavosADecimal(montoCents)
        // Example: with saldo 100.00, an amount of 100.01 is rejected and exactly 100.00 passes.
        if (monto.minus(saldo).signum() > 0) {
            actualizarAbono {
                it.copy(montoError = "El monto excede el saldo pendiente (${saldo.formatCurrencyWithSymbol()}).")
            }
            return
        }
        // The source is required. Without one, a general form error is shown instead of a field
        // error.
        val fuente = form.fuenteSeleccionada
        if (fuente == null) {
            actualizarAbono { it.copy(error = "Selecciona una caja o cuenta para registrar el ingreso.") }
            return
        }
        // EFECTIVO → monto recibido (el backend calcula el cambio); no-efectivo → referencia operativa.
        val montoRecibido = if (form.tipoPago == TipoPagoVenta.EFECTIVO) {
            // Cash keeps the amount received, or null when left empty. Other payment types drop
            // it.
            form.montoRecibidoCents?.let { centavosADecimal(it) }
        } else {
            null
        }
        val referencia = if (form.tipoPago != TipoPagoVenta.EFECTIVO) {
            // For non-cash payments a blank reference is sent as null.
            form.referencia.takeIf { !it.isBlank() }
        } else {
            null
        }
        // Operative boxes are identified by the apertura id alone, so fuenteDineroId is left null
        // for them. Other sources send their fuenteDineroId.
        val request = RegistrarAbonoRequest(
            fuente.aperturaCajaId,
            listOf(
                PagoVentaItemRequest(
                    form.tipoPago,
                    monto,
                    montoRecibido,
                    referencia,
                    fuenteDineroId = if (fuente.esCajaOperativa) null else fuente.fuenteDineroId,
                )
            )
        )
        // A retry after an error sends the same key as the failed attempt, so a request that did
        // reach the backend is not recorded twice.
        val key = abonoEnCursoKey ?: Uuid.random().toString().also { abonoEnCursoKey = it }
        // Example: saldo 100 and monto 100 give "Venta saldada en su totalidad"; monto 60 gives
        // the plain abono message.
        val mensaje = if (monto.minus(saldo).signum() == 0) {
            "Venta saldada en su totalidad"
        } else {
            "Abono registrado correctamente"
        }
        // The detail from before the abono is what the receipt prints. The reload below replaces
        // only the state's copy.
        val detallePrevio = s.detalle
        // A receipt is printed only when the toggle is on and the platform has a printer.
        val imprimir = form.imprimirComprobante && impresora != null
        actualizarAbono { it.copy(isSubmitting = true, error = null) }

        ejecutarOperacion(
            mostrarCarga = true,
            nombreOperacion = "registrarAbono",
            onExito = { abonos ->
                abonoEnCursoKey = null
                // El abono recién registrado es el más reciente entre los no eliminados.
                val nuevoAbono = if (imprimir && detallePrevio != null) {
                    // The response is the sale's list of abonos. The new one is taken as the
                    // latest fechaPago among those not deleted.
                    abonos.filter { !it.eliminado }.maxByOrNull { it.fechaPago }
                } else {
                    null
                }
                if (_uiState.value.ventaId == id) {
                    if (nuevoAbono != null) {
                        // Receipt path: the notice shows and printing starts while the panel stays
                        // open in its receipt phase. Without printing, the panel returns to credit
                        // management at once.
                        ultimoComprobante = detallePrevio!! to nuevoAbono
                        _uiState.update { it.copy(avisoExito = mensaje) }
                        reintentarComprobante()
                    } else {
                        _uiState.update {
                            it.copy(
                                avisoExito = mensaje,
                                panelMode = VentaPanelMode.GESTION_CREDITO,
                                abono = null,
                            )
                        }
                    }
                    // The detail reloads in both paths, for the same sale only.
                    cargar(id)
                }
                if (form.tipoPago == TipoPagoVenta.EFECTIVO && fuente.esCajaOperativa) {
                    // The cash drawer opens for cash paid into an operative box. This runs even
                    // when the user has already switched sales.
                    impresora?.let { imp ->
                        viewModelScope.launch {
                            imp.confirmarAbonoAbrirCajon(fuente)
                        }
                    }
                }
                eventos.send(VentaDetalleEvento.Actualizada)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                avisarError(e, "No se pudo registrar el abono. Revisa tu conexión y reintenta.")
                if (_uiState.value.ventaId == id) {
                    // The form keeps its values and the key, so confirming again retries the same
                    // abono.
                    actualizarAbono {
                        it.copy(
                            isSubmitting = false,
                            error = e.mensaje.ifBlank { "No se pudo registrar el abono. Revisa tu conexión y reintenta." },
                        )
                    }
                }
            },
            onSinConexion = {
                actualizarAbono {
                    it.copy(
                        isSubmitting = false,
                        error = "Sin internet. Tu abono se guardará automáticamente al reconectarte."
                    )
                }
            },
            accion = { repository.registrarAbono(key, id, request) },
        )
    }

    /**
     * Actualiza la terminación y la referencia de un abono ya registrado y,
     * si la venta sigue seleccionada, recarga el ticket para reflejar los
     * valores nuevos. No cierra el panel ni dispara Actualizada.
     */
    fun actualizarDatosAbono(abonoId: Long, terminacion: String?, referencia: String?) {
        val estadoActual = _uiState.value
        // Only one edit runs at a time.
        if (estadoActual.isSubmittingPagoInfo) return
        val ventaId = estadoActual.ventaId ?: return

        _uiState.update { it.copy(isSubmittingPagoInfo = true) }
        // No error callback is passed here. Only success reloads the detail, and alFinalizar
        // clears the flag either way.
        ejecutarOperacion(
            true,
            operationName = "actualizarDatosAbono",
            onSuccess = {
                if (_uiState.value.ventaId == ventaId) cargar(ventaId)
            },
            alFinalizar = {
                _uiState.update { it.copy(isSubmittingPagoInfo = false) }
            }
        ) {
            repository.actualizarDatosAbono(
                ventaId = ventaId,
                abonoId = abonoId,
                request = ActualizarDatosAbonoRequest(
                    metodoPagoTerminacion = terminacion,
                    referenciaPago = referencia
                )
            )
        }
    }

    /**
     * Arma el request de devolución a partir del form y lo registra.
     *
     * La clave de idempotencia se reutiliza en cada reintento hasta que la
     * devolución se registra con éxito.
     */
    @OptIn(ExperimentalUuidApi::class)
    fun confirmarDevolucion() {
        val devolucion = _uiState.value.devolucion ?: return
        if (devolucion.isSubmitting) return
        // A missing motive sets the field error and stops before any request.
        val motivo = devolucion.motivo ?: run {
            actualizarDevolucion { it.copy(motivoError = "Elegí un motivo de devolución") }
            return
        }
        // Lines left at zero are not sent.
        val lineasADevolver = devolucion.lineas.filter { it.cantidad.signum() > 0 }
        if (lineasADevolver.isEmpty()) {
            actualizarDevolucion {
                it.copy(error = "Indicá al menos una cantidad a devolver")
            }
            return
        }
        val fuenteId = devolucion.fuenteSeleccionadaId
        // requiereFuente decides whether a source is mandatory. When it is false, no source is
        // sent even if one was picked.
        if (devolucion.requiereFuente && fuenteId == null) {
            actualizarDevolucion {
                it.copy(error = "Elegí la fuente donde se descuenta el reembolso")
            }
            return
        }

        val request = RegistrarDevolucionRequest(
            motivo = motivo,
            nota = devolucion.nota.trim().ifBlank { null },
            fuenteDevolucionId = if (devolucion.requiereFuente) fuenteId else null,
            lineas = lineasADevolver.map { linea ->
                RegistrarDevolucionRequest.LineaDevolucionRequest(
                    ventaDetalleId = linea.ventaDetalleId,
                    cantidad = if (linea.esPorPresentacion) {
                        // Per-presentation quantities are converted back to base units. For
                        // example, 2 presentations with factor 12 send cantidad 24 and
                        // cantidadPresentacion 2.
                        aritmetica.multiplicar(linea.cantidad, linea.factorConversion)
                    } else {
                        linea.cantidad
                    },
                    cantidadPresentacion = if (linea.esPorPresentacion) linea.cantidad else null,
                    reingresaStock = linea.reingresaStock,
                    // Solo viaja cuando no se reingresa stock.
                    motivoConsumo = if (linea.reingresaStock) null else linea.motivoConsumo
                )
            }
        )
        // Reuses the key of a failed attempt, so a retry is the same operation.
        val key = devolucionEnCursoKey ?: Uuid.random().toString().also {
            devolucionEnCursoKey = it
        }
        // The form's own ventaId, copied from the detail, decides whether a result still applies
        // to what is on screen.
        val ventaId = devolucion.ventaId

        actualizarDevolucion { it.copy(isSubmitting = true, error = null, motivoError = null) }
        ejecutarOperacion(
            true,
            operationName = "registrarDevolucion",
            onSuccess = { resp ->
                devolucionEnCursoKey = null
                if (_uiState.value.ventaId == ventaId) {
                    // For the same sale, the panel closes with the backend's reference in the
                    // notice and the detail reloads.
                    _uiState.update {
                        it.copy(
                            avisoExito = "Devolución ${resp.referencia} registrada",
                            panelMode = VentaPanelMode.DETALLE,
                            devolucion = null
                        )
                    }
                    cargar(ventaId)
                }
                eventos.send(VentaDetalleEvento.Actualizada)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                avisarError(e, "No se pudo registrar la devolución")
                if (_uiState.value.ventaId == ventaId) {
                    // The form keeps its lines and the key, so confirming again retries the same
                    // return.
                    actualizarDevolucion {
                        it.copy(
                            isSubmitting = false,
                            error = e.mensaje.ifBlank { "No se pudo registrar la devolución" }
                        )
                    }
                }
            },
            alCancelar = {
                actualizarDevolucion { it.copy(isSubmitting = false) }
            }
        ) {
            repository.registrarDevolucion(key, ventaId, request)
        }
    }

    // Shared mutator for the return form. Edits are ignored while no form is open.
    private fun actualizarDevolucion(
        cambio: (DevolucionFormUi) -> DevolucionFormUi,
    ) {
        _uiState.update { state ->
            state.copy(devolucion = state.devolucion?.let(cambio))
        }
    }

    // Recomputes each line's subtotal and splits the total: the part up to the pending balance
    // goes to credit, and the rest is refunded. Total 150 with saldoPendiente 100 gives credit 100
    // and refund 50. With 200 it gives credit 150 and refund 0, and a negative saldo is floored to
    // credit 0.
    private fun recalcular(form: DevolucionFormUi): DevolucionFormUi {
        val lineas = form.lineas.map { linea ->
            linea.copy(subtotalDevolver = subtotalLineaDevolucion(linea.cantidad, linea.precioUnitario, linea.descuento))
        }
        val totalPropuesto = lineas.fold(Decimal.ZERO) { acc, l -> acc.mas(l.subtotalDevolver) }
        // The credit covers at most the pending balance; the rest is refunded.
        val credito = maxDecimal(minDecimal(totalPropuesto, form.saldoPendiente), Decimal.ZERO)
        val montoReembolso = totalPropuesto - credito
        return form.copy(
            lineas = lineas,
            total = totalPropuesto,
            porcionCredito = credito,
            porcionEfectivo = montoReembolso,
        )
    }

    private fun subtotalLineaDevolucion(
        cantidad: Decimal,
        precio: Decimal,
        descuento: Decimal?,
    ): Decimal {
        // A zero quantity returns exactly zero, without any rounding.
        if (cantidad.signum() == 0) return Decimal.ZERO
        // descuento is a percentage, and null means factor 1. Example: cantidad 2, precio 50 and
        // descuento 10 give factor 1 − 10/100 = 0.9, so 2 × 50 × 0.9 = 90, rounded to 4 decimals.
        val factor = Decimal("1") - aritmetica.dividir(descuento ?: Decimal.ZERO, Decimal("100"), 10)
        return aritmetica.redondear(aritmetica.multiplicar(aritmetica.multiplicar(cantidad, precio), factor), 4)
    }

    // Maps a return motive to the lot consumption used when stock is not put back. PRODUCTO_DANADO
    // gives DANO, ERROR_STOCK gives MERMA, and any other motive gives null.
    private fun consumoPorMotivo(motivo: MotivoDevolucion?): MotivoConsumoLote? = when (motivo) {
        MotivoDevolucion.PRODUCTO_DANADO -> MotivoConsumoLote.DANO
        MotivoDevolucion.ERROR_STOCK -> MotivoConsumoLote.MERMA
        else -> null
    }

    // Always starts from a blank dialog state.
    fun abrirDialogDescartar() {
        _uiState.update { it.copy(descartar = DescartarVentaDialogState()) }
    }

    fun cerrarDialogDescartar() {
        if (_uiState.value.descartar?.isSubmitting == true) return
        _uiState.update { it.copy(descartar = null) }
    }

    // take(200) truncates longer text, such as a paste, without warning.
    fun updateMotivoDescarte(motivo: String) {
        _uiState.update { state ->
            state.copy(
                descartar = state.descartar?.copy(motivo = motivo.take(200)),
            )
        }
    }

    fun confirmarDescarte() {
        val dialog = _uiState.value.descartar ?: return
        if (dialog.isSubmitting) return
        val id = _uiState.value.ventaId ?: return
        // A blank motive is sent as null. Unlike the anulación motive, it is optional.
        val motivo = dialog.motivo.trim().ifBlank { null }
        _uiState.update { it.copy(descartar = dialog.copy(isSubmitting = true, error = null)) }
        // On success Descartada is sent first, and the dialog is then cleared for the same sale.
        ejecutarOperacion(
            true,
            logPrefix = "descartarBorrador",
            requestBlock = { repository.descartarBorrador(id, DescartarVentaRequest(motivo)) },
            onSuccess = {
                eventos.send(VentaDetalleEvento.Descartada)
                if (_uiState.value.ventaId == id) {
                    _uiState.update { it.copy(descartar = null) }
                }
            },
            onError = { app ->
                if (app.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(app)
                }
                avisarError(app, "No se pudo descartar el borrador")
                if (_uiState.value.ventaId == id) {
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
                    // On a 404, listeners also get Actualizada, in addition to the error.
                    eventos.send(VentaDetalleEvento.Actualizada)
                }
            },
        )
    }

    // Always starts from a blank dialog state.
    fun abrirDialogIncobrable() {
        _uiState.update { it.copy(incobrable = IncobrableDialogState()) }
    }

    fun cerrarDialogIncobrable() {
        if (_uiState.value.incobrable?.isSubmitting == true) return
        _uiState.update { it.copy(incobrable = null) }
    }

    // Runs through ejecutarAccion, with incobrableMarcada and incobrableFallida as the success and
    // failure builders.
    fun confirmarIncobrable() {
        val incobrable = _uiState.value.incobrable ?: return
        if (incobrable.isSubmitting) return
        val ventaId = _uiState.value.ventaId ?: return
        _uiState.update { it.copy(incobrable = incobrable.copy(isSubmitting = true, error = null)) }
        ejecutarAccion(
            "marcarIncobrable",
            ventaId,
            { repository.marcarIncobrable(ventaId) },
            { incobrableMarcada(it) },
            { s, mensaje -> incobrableFallida(s, mensaje) }
        )
    }

    // ── Reasignar venta a otro cliente ─────────────────────────────

    fun abrirDialogCambiarCliente() {
        // The cached list is reused while it has entries. Only an empty cache shows the spinner
        // and loads.
        val debeCargar = posListaReasignar.isEmpty()
        _uiState.update {
            it.copy(cambiarCliente = CambiarClienteDialogState(cargandoBusqueda = debeCargar))
        }
        if (!debeCargar) return

        viewModelScope.launch {
            // A failed load becomes an empty cache plus an error in the dialog, so reopening tries
            // again.
            val clientes = leerSinFallar { cargarListaClientes() }
            posListaReasignar = clientes ?: emptyList()
            _uiState.update { s ->
                val dialog = s.cambiarCliente ?: return@update s
                s.copy(cambiarCliente = dialog.copy(
                    cargandoBusqueda = false,
                    error = if (clientes == null) "No se pudieron cargar los clientes" else dialog.error
                ))
            }
        }
    }

    fun cerrarDialogCambiarCliente() {
        if (_uiState.value.cambiarCliente?.isSubmitting == true) return
        _uiState.update { it.copy(cambiarCliente = null) }
    }

    fun updateBusquedaClienteReasignar(texto: String) {
        // Splits the text into lowercase words. Each word must appear in at least one field, and
        // the results are capped at 30. For example, "juan 555" matches a client whose name
        // contains "juan" and whose phone contains "555". The phone is compared without
        // lowercasing.
        val queries = texto.trim().lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }
        val resultados = if (queries.isEmpty()) {
            emptyList()
        } else {
            // Cada palabra buscada debe aparecer en alguno de los campos del cliente.
            posListaReasignar
                .filter { c ->
                    queries.all { q ->
                        c.nombreCompleto.lowercase().contains(q) ||
                            c.nombreNegocio?.lowercase()?.contains(q) == true ||
                            c.nit?.lowercase()?.contains(q) == true ||
                            c.telefono?.contains(q) == true ||
                            c.nombreSegmentoUbicacion?.lowercase()?.contains(q) == true
                    }
                }
                .take(30)
                .map { ClienteSugerenciaUiModel(it.id, it.nombreCompleto, it.nombreNegocio, it.nit, it.telefono) }
        }
        // Typing clears any previous selection, so a changed query needs a client to be picked
        // again.
        _uiState.update { it.copy(cambiarCliente = it.cambiarCliente?.copy(
            busqueda = texto, sugerencias = resultados, seleccionado = null
        )) }
    }

    fun seleccionarClienteReasignar(sugerencia: ClienteSugerenciaUiModel) {
        // Picking a suggestion fills the search text with the client's name and hides the list.
        _uiState.update { it.copy(cambiarCliente = it.cambiarCliente?.copy(
            busqueda = sugerencia.nombreCompleto,
            sugerencias = emptyList(),
            seleccionado = sugerencia,
            error = null
        )) }
    }

    // take(300) truncates longer text, and any edit clears the motive error.
    fun updateMotivoReasignarCliente(motivo: String) {
        _uiState.update { it.copy(cambiarCliente = it.cambiarCliente?.copy(
            motivo = motivo.take(300),
            motivoError = null
        )) }
    }

    // Requires a picked client and a non-blank trimmed motive, checked in that order, before
    // submitting through ejecutarAccion.
    fun confirmarReasignarCliente() {
        val dialog = _uiState.value.cambiarCliente ?: return
        if (dialog.isSubmitting) return

        val cliente = dialog.seleccionado
        if (cliente == null) {
            _uiState.update {
                it.copy(
                    cambiarCliente = dialog.copy(error = "Selecciona un cliente")
                )
            }
            return
        }

        val motivo = dialog.motivo.trim()
        if (motivo.isBlank()) {
            _uiState.update {
                it.copy(
                    cambiarCliente = dialog.copy(motivoError = "El motivo es obligatorio")
                )
            }
            return
        }

        val id = _uiState.value.ventaId ?: return

        _uiState.update {
            it.copy(
                cambiarCliente = dialog.copy(
                    error = null,
                    isSubmitting = true,
                    motivoError = null
                )
            )
        }

        ejecutarAccion(
            operacion = "reasignarCliente",
            ventaId = id,
            bloque = {
                repository.reasignarCliente(
                    id,
                    ReasignarClienteRequest(cliente.id, motivo)
                )
            },
            alTerminar = { clienteReasignado(it) },
            alFallar = { s, mensaje -> reasignacionFallida(s, mensaje) }
        )
    }

    // Shared runner for anulación, incobrable and reassignment. Success applies alTerminar and
    // reloads for the same sale only, but always sends Actualizada. Errors apply alFallar for the
    // same sale and always emit an overlay with the backend message, or a generic one.
    // alGuardarPendiente reports that another operation is in progress.
    private fun ejecutarAccion(
        operacion: String,
        ventaId: Long,
        bloque: suspend () -> Unit,
        alTerminar: (VentaDetalleUiState) -> VentaDetalleUiState,
        alFallar: (VentaDetalleUiState, String?) -> VentaDetalleUiState
    ) {
        ejecutarOperacion(
            true,
            operacion = operacion,
            bloque = bloque,
            alCompletado = {
                if (_uiState.value.ventaId == ventaId) {
                    _uiState.update(alTerminar)
                    cargar(ventaId)
                }

                eventos.send(VentaDetalleEvento.Actualizada)
            },
            alError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }

                if (_uiState.value.ventaId == ventaId) {
                    _uiState.update { s ->
                        alFallar(
                            s,
                            e.mensaje?.takeIf { it.isNotBlank() }
                        )
                    }
                }

                uiMessageBus?.emit(
                    e.mensaje
                        ?.takeIf { it.isNotBlank() }
                        ?.let(OverlayMessages::errorOperacion)
                        ?: OverlayMessages.errorGenerico()
                )
            },
            alGuardarPendiente = {
                if (_uiState.value.ventaId == ventaId) {
                    _uiState.update { s ->
                        alFallar(
                            s,
                            "Hay otra operación en curso"
                        )
                    }
                }
            }
        )
    }

    // Turns any exception into null, so optional reads (sources, boxes, cobro context, returns,
    // clients) never fail their caller. CancellationException is rethrown so coroutine
    // cancellation still propagates.
    private suspend fun <T> leerSinFallar(
        bloque: suspend () -> T
    ): T? {
        return try {
            bloque()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    // Loads the detail and then the returns. Each call takes a new ticket from generacion, and
    // every callback compares it first, so only the newest load writes state.
    private fun cargar(ventaId: Long) {
        // Cada carga recibe un ticket; las respuestas de cargas anteriores se descartan
        val ticket = ++generacion

        // error is cleared on start, so a retry does not keep showing the previous load failure.
        _uiState.update {
            it.copy(
                isLoading = true,
                error = null
            )
        }

        ejecutarOperacion(
            false,
            operacion = "detalleVenta",
            bloque = {
                repository.obtenerVenta(ventaId)
            },
            alCompletado = { venta ->
                if (ticket != generacion) return@ejecutarOperacion

                val devoluciones = leerSinFallar {
                    // Returns are read after the detail, and a failed read gives an empty list.
                    // The ticket is checked again because this second read can also outlast a
                    // newer load.
                    repository.listarDevoluciones(ventaId)
                }

                if (ticket != generacion) return@ejecutarOperacion

                _uiState.update {
                    // A failed returns read shows as an empty list.
                    it.copy(
                        isLoading = false,
                        detalle = venta,
                        devoluciones = devoluciones.orEmpty(),
                        error = null
                    )
                }
            },
            alError = { e ->
                if (ticket != generacion) return@ejecutarOperacion

                _uiState.update {
                    // isLoading is cleared before the error is mapped, so the error view does not
                    // sit behind a spinner.
                    it.copy(isLoading = false)
                }
                manejarErrorDetalle(e)
            },
            alFinalizar = {
                if (ticket != generacion) return@ejecutarOperacion

                _uiState.update {
                    it.copy(isLoading = false)
                }
            }
        )
    }

    // A 403 switches the screen to the no-permission view instead of a load error. Any other
    // failure keeps the previous detail and shows the message or a default text.
    private fun manejarErrorDetalle(e: BackendException) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        if (e.statusCode == 403) {
            _uiState.update { it.copy(sinPermiso = true) }
        } else {
            val msg = e.mensaje.ifBlank { "No se pudo cargar la venta" }
            _uiState.update { it.copy(error = msg) }
        }
    }

    // ─── Devoluciones ──────────────────────────────────────────────────────────────

    private fun cargarDevoluciones(ventaId: Long, ticket: Int) {
        ejecutarOperacion(
            mostrarCarga = false,
            onExito = { lista ->
                // Solo aplica el resultado de la carga más reciente.
                if (ticket == generacion) _uiState.update { it.copy(devoluciones = lista) }
            },
            onError = { },
        ) { repository.listarDevoluciones(ventaId) }
    }

    // Field selector and clearer passed to avisarAlCambiar in init. The two pairs below play the
    // same role for errorTracking and errorCompartir.
    private fun avisoExito(it: VentaDetalleUiState) = it.avisoExito

    private fun VentaDetalleUiState.limpiarAvisoExito() = copy(avisoExito = null)

    private fun errorTracking(it: VentaDetalleUiState) = it.errorTracking

    private fun VentaDetalleUiState.limpiarErrorTracking() = copy(errorTracking = null)

    private fun errorCompartir(it: VentaDetalleUiState) = it.errorCompartir

    private fun VentaDetalleUiState.resetearCompartir() = copy(errorCompartir = null)

    // Closes the anulación dialog and sets a success notice, which the init collector shows when a
    // bus exists.
    private fun VentaDetalleUiState.anulacionCompletada() = copy(
        anular = null,
        avisoExito = "Venta anulada correctamente",
    )

    // A null message, meaning the backend sent none or a blank one, falls back to the default
    // text.
    private fun VentaDetalleUiState.errorAnulacion(mensaje: String?) = copy(
        anular = anular?.copy(isSubmitting = false, error = mensaje ?: "No se pudo anular la venta"),
    )

    // Marks only the anulación dialog as loading. It is a no-op when the dialog was closed
    // meanwhile.
    private fun VentaDetalleUiState.iniciarCargaFuentes() = copy(
        anular = anular?.copy(isCargandoFuentes = true),
    )

    private fun VentaDetalleUiState.fuentesDevolucionCargadas(
        opciones: List<FuenteDevolucionOption>,
        nombres: Map<Long, String>,
    ) = copy(
        anular = anular?.copy(
            isCargandoFuentes = false,
            fuentes = opciones,
            nombresFuente = nombres,
        ),
    )

    // ─── Formulario de devolución (puro, sin I/O) ──────────────────────────────────

    private fun VentaDetalleUiState.marcarDevolucionAbierta() = copy(
        devolucion = devolucion?.copy(isCargandoFuentes = true),
    )

    // Changing the motive resets every line. ERROR_STOCK and PRODUCTO_DANADO stop stock from being
    // put back and set the matching consumption; other motives put stock back with no consumption.
    // Per-line choices made earlier are overwritten.
    private fun DevolucionFormUi.aplicarMotivo(motivo: MotivoDevolucion): DevolucionFormUi {
        val reingresa = when (motivo) {
            MotivoDevolucion.ERROR_STOCK, MotivoDevolucion.PRODUCTO_DANADO -> false
            else -> true
        }
        val consumo = consumoPorMotivo(motivo)
        return copy(
            lineas = lineas.map {
                it.copy(
                    reingresaStock = reingresa,
                    motivoConsumo = if (reingresa) null else consumo,
                )
            },
            motivo = motivo,
            motivoError = null,
        )
    }

    private fun DevolucionFormUi.aplicarNota(nota: String) = copy(nota = nota.take(500))

    // Clamps the input to 0..neto and then recalculates. For example, with neto 3, an input of 5
    // stores 3 and an input of −1 stores 0.
    private fun DevolucionFormUi.fijarCantidad(ventaDetalleId: Long, cantidad: Decimal) = recalcular(
        copy(
            lineas = lineas.map {
                if (it.ventaDetalleId != ventaDetalleId) it
                else it.copy(cantidad = minDecimal(maxDecimal(cantidad, Decimal.ZERO), it.neto))
            },
            error = null,
        ),
    )

    // Turning re-entry off keeps a line's existing consumption, else takes the motive's default,
    // else OTRO. Turning it on clears the consumption.
    private fun DevolucionFormUi.alternarReingresa(
        ventaDetalleId: Long,
        reingresa: Boolean,
    ): DevolucionFormUi {
        val consumo = consumoPorMotivo(motivo) ?: MotivoConsumoLote.OTRO
        return copy(
            lineas = lineas.map {
                if (it.ventaDetalleId != ventaDetalleId) it
                else it.copy(
                    reingresaStock = reingresa,
                    motivoConsumo = if (reingresa) null else it.motivoConsumo ?: consumo,
                )
            },
        )
    }

    private fun DevolucionFormUi.setDevolucionMotivoConsumo(
        ventaDetalleId: Long,
        motivo: MotivoConsumoLote,
    ) = copy(
        lineas = lineas.map {
            if (it.ventaDetalleId != ventaDetalleId) it
            else it.copy(motivoConsumo = motivo)
        },
    )

    private fun DevolucionFormUi.seleccionarFuenteDevolucionParcial(id: Long?) = copy(
        fuenteSeleccionadaId = id,
        error = null,
    )

    private fun CertificarFelUiState.fijarModoReceptor(modo: FelReceptorModo) = copy(
        receptorModo = modo,
        errorMessage = null,
    )

    private fun CertificarFelUiState.fijarNitReceptor(v: String) = copy(
        receptorNit = v.uppercase(),
        errorMessage = null,
    )

    private fun CertificarFelUiState.fijarNombreReceptor(v: String) = copy(
        receptorNombre = v,
    )

    private fun CertificarFelUiState.fijarCorreoReceptor(v: String) = copy(
        receptorCorreo = v,
        correoError = null,
    )

    private fun CertificarFelUiState.nitRequeridoConsulta() = copy(
        errorMessage = "Ingresa un NIT para consultar",
    )

    private fun CertificarFelUiState.activarConsultaFel() = copy(
        consultandoNit = true,
        errorMessage = null,
    )

    private fun CertificarFelUiState.nitRequeridoCertificar() = copy(
        errorMessage = "Ingresa el NIT del receptor",
    )

    private fun CertificarFelUiState.nombreSugeridoCertificar() = copy(
        errorMessage = "Consulta o ingresa el nombre del receptor",
    )

    private fun CertificarFelUiState.correoInvalido() = copy(
        correoError = "Correo no válido",
    )

    private fun CertificarFelUiState.activarCargaCertificar() = copy(
        correoError = null,
        errorMessage = null,
        isSubmitting = true,
    )

    private fun CertificarFelUiState.desactivarCargaCertificar() = copy(isSubmitting = false)

    // ── Helpers ─────────────────────────────────────────────────────────────
    // Build new form and dialog states through copies, for the sale detail screen's abono,
    // devolucion, incobrable and client-reassignment flows.

    private fun conImprimirComprobante(v: Boolean, f: AbonoFormUi) = f.copy(imprimirComprobante = v)

    // Puts the form into the receipt printing phase and drops the previous receipt error.
    private fun conComprobanteReintentado(f: AbonoFormUi) =
        f.copy(comprobanteFase = ComprobanteFase.IMPRIMIENDO, comprobanteError = null)

    private fun conSelectorFuenteAbierto(f: AbonoFormUi) = f.copy(mostrarSelectorFuente = true)

    private fun conSelectorFuenteCerrado(f: AbonoFormUi) = f.copy(mostrarSelectorFuente = false)

    // Picking a source also closes the selector and clears its error.
    private fun conFuenteAbono(fuente: FuenteCobroItemResponse, f: AbonoFormUi) =
        f.copy(fuenteSeleccionada = fuente, fuenteError = null, mostrarSelectorFuente = false)

    // Changing the payment type resets the amount received, the reference, the source and the errors.
    private fun conTipoPagoAbono(tipo: TipoPagoVenta, f: AbonoFormUi) =
        f.copy(
            tipoPago = tipo,
            montoRecibidoCents = null,
            referencia = "",
            montoError = null,
            fuenteSeleccionada = null,
            fuenteError = null,
        )

    // Editing the amount clears its validation error.
    private fun conMontoAbono(v: Long?, f: AbonoFormUi) = f.copy(montoCents = v, montoError = null)

    private fun conMontoRecibidoAbono(v: Long?, f: AbonoFormUi) = f.copy(montoRecibidoCents = v)

    private fun conReferenciaAbono(v: String, f: AbonoFormUi) = f.copy(referencia = v)

    private fun confirmarAbonoLambda0(f: AbonoFormUi) = f.copy(montoError = "Ingresa un monto válido")

    private fun confirmarAbonoLambda1(saldo: Decimal, f: AbonoFormUi) =
        f.copy(montoError = "El monto no puede superar el saldo (${saldo})")

    private fun confirmarAbonoLambda2(f: AbonoFormUi) =
        f.copy(fuenteError = "Selecciona una fuente de dinero")

    private fun confirmarAbonoLambda6(f: AbonoFormUi) =
        f.copy(montoError = null, fuenteError = null, isSubmitting = true, error = null)

    private fun confirmarAbonoLambda7(f: AbonoFormUi) = f.copy(isSubmitting = false)

    private fun confirmarDevolucionLambda0(f: DevolucionFormUi) = f.copy(motivoError = "Elige un motivo")

    private fun confirmarDevolucionLambda2(f: DevolucionFormUi) =
        f.copy(error = "Indica la cantidad a devolver de al menos una línea")

    private fun confirmarDevolucionLambda3(f: DevolucionFormUi) =
        f.copy(error = "Elige la fuente de donde sale el efectivo")

    private fun confirmarDevolucionLambda7(f: DevolucionFormUi) = f.copy(isSubmitting = true, error = null)

    private fun confirmarDevolucionLambda8(f: DevolucionFormUi) = f.copy(isSubmitting = false)

    // Closes the incobrable dialog and sets a success notice.
    private fun incobrableMarcada(s: VentaDetalleUiState) = s.copy(
        incobrable = null,
        avisoExito = "Venta marcada como incobrable",
    )

    private fun incobrableFallida(s: VentaDetalleUiState, mensaje: String?) = s.copy(
        incobrable = s.incobrable?.copy(
            isSubmitting = false,
            error = mensaje ?: "No se pudo marcar como incobrable",
        ),
    )

    // Closes the reassignment dialog and sets a success notice.
    private fun clienteReasignado(s: VentaDetalleUiState) = s.copy(
        cambiarCliente = null,
        avisoExito = "Cliente reasignado correctamente",
    )

    // Keeps the dialog open with isSubmitting off. A null message falls back to the default text.
    private fun reasignacionFallida(s: VentaDetalleUiState, mensaje: String?) = s.copy(
        cambiarCliente = s.cambiarCliente?.copy(
            isSubmitting = false,
            error = mensaje ?: "No se pudo reasignar el cliente",
        ),
    )
}
