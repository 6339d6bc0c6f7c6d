package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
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

class VentaDetalleViewModel(
    private val repository: VentaRemoteRepository,
    private val fuenteDineroRepository: FuenteDineroRepository,
    private val cajaFisicaRepository: CajaFisicaRepository,
    private val clienteRepository: ClienteRepository,
    private val felRepository: FelRepository,
    private val impresora: ImpresoraTickets?,
    private val compartirDocumentos: CompartirDocumentosVenta?,
    private val aritmetica: AritmeticaDecimal,
    private val sessionManager: SessionManager,
    internal val uiMessageBus: UiMessageBus? = null,
    private val configuracionVentas: ConfiguracionVentasRepository? = null,
    private val hoy: () -> LocalDate,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(VentaDetalleUiState(hoy = hoy()))
    val uiState: StateFlow<VentaDetalleUiState> = _uiState.asStateFlow()

    /**
     * Events sent while no one collects stay buffered; with receiveAsFlow each event reaches only
     * one collector.
     */
    private val eventos = Channel<VentaDetalleEvento>(Channel.BUFFERED)
    val evento: Flow<VentaDetalleEvento> = eventos.receiveAsFlow()

    /** Se incrementa en cada apertura o cierre del detalle. */
    private var generacion = 0

    private var abonoEnCursoKey: String? = null

    private var devolucionEnCursoKey: String? = null

    private var posListaReasignar: List<ClienteAutoCompletarResponse> = emptyList()

    private var ultimaImpresion: (suspend (ImpresoraTickets) -> Result<Unit>)? = null

    private var imprimiendo = false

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

    init {
        configuracionVentas?.let { repo ->
            viewModelScope.launch {
                // This collection lasts for the whole ViewModel scope, so configuration changes
                // keep reaching the state.
                repo.configuracion.collect { config ->
                    _uiState.update { it.copy(configuracion = config) }
                }
            }
        }
        // Without a bus these collectors are not started and error, errorOperacion and
        // exitoOperacion are left in the state.
        if (uiMessageBus != null) {
            // After a message is cleared the field passes through null, so the same text set again
            // later is announced again; for example "Sin stock", then null, then "Sin stock" gives
            // two notices.
            avisarAlCambiar({ it.error }, OverlayMessages::errorCampo) {
                it.copy(error = null)
            }
            avisarAlCambiar({ it.errorOperacion }, OverlayMessages::errorOperacion) {
                it.copy(errorOperacion = null)
            }
            avisarAlCambiar({ it.exitoOperacion }, OverlayMessages::exitoOperacion) {
                it.copy(exitoOperacion = null)
            }
        }
    }

    /** Traduce un error del back-end a mensaje operacional; usa [defecto] si viene en blanco. */
    private fun avisarError(e: BackendException, defecto: String) {
        // A blank back-end message would show an empty overlay, so the caller's default text is
        // used instead.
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
        viewModelScope.launch {
            _uiState
                .map { campo(it) }
                .distinctUntilChanged()
                .filterNotNull()
                .collect { texto ->
                    uiMessageBus?.emit(mensaje(texto))
                    // The field is cleared right after emitting, so each notice reaches the bus
                    // once and no stale text stays in the state.
                    _uiState.update(limpiar)
                }
        }
    }

    /**
     * Abre el detalle de la venta [ventaId] y resetea el estado.
     * No hace nada si se reemite el mismo `ventaId`.
     */
    fun abrir(ventaId: Long) {
        // Reopening the same venta is ignored, but cerrar sets ventaId back to null, so opening it
        // again after closing reloads it.
        if (_uiState.value.ventaId == ventaId) return // misma venta ya abierta

        // Open and close bump the counter and drop the in-progress abono and devolucion keys, so a
        // new venta never reuses keys from the previous one.
        generacion++
        ultimoComprobante = null
        devolucionEnCursoKey = null
        abonoEnCursoKey = null

        // The whole state is replaced, so dialogs, errors and detail from the previous venta are
        // discarded; without permission only sinPermiso is set and nothing is loaded.
        _uiState.value = VentaDetalleUiState(
            ventaId = ventaId,
            hoy = hoy(),
            sinPermiso = !puedeVerDetalle,
        )
        if (puedeVerDetalle) cargar(ventaId)
    }

    /** Cierra el detalle y resetea todo el estado (incrementa la generación). */
    fun cerrar() {
        generacion++
        ultimoComprobante = null
        devolucionEnCursoKey = null
        abonoEnCursoKey = null
        _uiState.value = VentaDetalleUiState(hoy = hoy())
    }

    /** Recarga el detalle desde el back-end. */
    fun refresh() {
        val id = _uiState.value.ventaId ?: return
        // A refresh while a load is running is skipped, so two loads never overlap from this entry
        // point.
        if (!puedeVerDetalle || _uiState.value.isLoading) return
        // The day is taken again so a detail left open past midnight is compared against the
        // current date.
        _uiState.update { it.copy(hoy = hoy()) }
        cargar(id)
    }

    /** Limpia el aviso efímero de éxito. */
    fun cerrarAvisoExito() = _uiState.update { it.copy(exitoOperacion = null) }

    // ── Anulación ──────────────

    /**
     * Abre el diálogo de anulación de la venta cargada. No-op hasta que el detalle esté listo
     * (sin venta cargada no hay qué anular).
     */
    fun abrirDialogAnular() {
        val detalle = _uiState.value.detalle ?: return
        _uiState.update { it.copy(anular = AnularVentaDialogState()) }
        // Si la venta tiene pagos, se cargan las fuentes de dinero para la devolución.
        val totalPagado = detalle.pago?.totalPagado
        // A null or zero total paid skips loading money sources, since there is nothing to refund.
        if (totalPagado != null && totalPagado.signum() > 0) {
            cargarFuentesDevolucion()
        }
    }

    /** Cierra el diálogo de anulación sin enviar (salvo que haya un envío en curso). */
    fun cerrarDialogAnular() {
        // Closing during a submit is refused so the result still has a dialog to land in.
        if (_uiState.value.anular?.isSubmitting == true) return
        _uiState.update { it.copy(anular = null) }
    }

    /** Actualiza el motivo de la anulación (máximo 200 caracteres). */
    fun updateMotivoAnulacion(motivo: String) = _uiState.update {
        // Longer input is cut to 200 characters, and editing clears the previous validation error.
        it.copy(anular = it.anular?.copy(motivo = motivo.take(200), error = null))
    }

}
