/*
 * Drives the screen that lists physical cash registers and the side panel that shows, edits,
 * creates and audits them, with all state kept in one CajasFisicasUiState flow. Each public action
 * first checks session permissions and in-flight flags, then updates the state and starts
 * repository calls through ejecutarOperacion, whose callbacks write results back into the state.
 * The panel moves between detail, history, shift detail, create and edit modes, and every load
 * kind has its own generation counter. Callbacks compare that counter with the ticket they
 * captured, so results that arrive after a newer load or after closing the panel are dropped.
 * One-shot results such as exported PDFs, report URLs and creation events go out through buffered
 * channels, and user notices go through the optional message bus.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.ResolverDiferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.ActualizarCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.CrearCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * The ahora clock is injected and is used both for hoy() and for the export file timestamp. A null
 * deviceInfo turns off the "use this device" actions, and a null uiMessageBus makes every notice a
 * no-op.
 */
@OptIn(ExperimentalUuidApi::class)
class CajasFisicasViewModel(
    private val repository: CajaFisicaRepository,
    private val aperturaRepository: AperturaCajaRepository,
    private val fuenteRepository: FuenteDineroRepository,
    private val sessionManager: SessionManager,
    private val deviceInfo: DeviceInfoProvider? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {
    /**
     * Every mutation goes through update on this flow, and the UI only sees the read-only uiState
     * view. It is internal rather than private, so code in the same module can also read and write
     * it.
     */
    internal val _uiState = MutableStateFlow(CajasFisicasUiState())
    val uiState: StateFlow<CajasFisicasUiState> = _uiState.asStateFlow()

    /**
     * Exported PDFs are queued in a buffered channel, so a file produced while no one is
     * collecting waits until a collector arrives. receiveAsFlow hands each file to a single
     * collector, unlike a StateFlow that replays it.
     */
    private val exportaciones = Channel<ArchivoAperturas>(Channel.BUFFERED)
    val archivoExportado: Flow<ArchivoAperturas> = exportaciones.receiveAsFlow()

    /**
     * Same buffered one-shot delivery as exportaciones, used for the closing-report URL resolved
     * in abrirReporteCierre.
     */
    private val urls = Channel<String>(Channel.BUFFERED)

    /** URL del reporte PDF de cierre de un turno. */
    val urlReporteCierre: Flow<String> = urls.receiveAsFlow()

    /**
     * These permission getters query the session on every read, so they reflect the current
     * session rather than a value cached when the view model was built.
     */
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.CAJAS_VER)
    /**
     * Detail loading needs both one of the three listed roles and CAJAS_VER. A user with only
     * CAJAS_VER can still select a register, but cargarDetalle is never called for them.
     */
    val puedeVerDetalle: Boolean
        get() =
            sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR) &&
                sessionManager.hasPermission(AppPermission.CAJAS_VER)

    /**
     * Register history needs both permissions at once, whereas opening a single shift's closing
     * report in puedeVerReporteCierre needs only CAJA_VER_HISTORIAL.
     */
    val puedeVerHistorial: Boolean
        get() =
            sessionManager.hasPermission(AppPermission.CAJA_VER_HISTORIAL) &&
                sessionManager.hasPermission(AppPermission.CAJA_VER_OTRAS)

    val puedeVerReporteCierre: Boolean
        get() = sessionManager.hasPermission(AppPermission.CAJA_VER_HISTORIAL)

    val puedeExportar: Boolean get() = sessionManager.hasPermission(AppPermission.CAJA_EXPORTAR)

    val puedeResolverDiferencia: Boolean
        get() = sessionManager.hasPermission(AppPermission.CAJA_RESOLVER_DIFERENCIA)

    /**
     * Creating and editing are limited to ADMIN and also need the matching permission.
     * guardarCrear and guardarEditar check these again before sending.
     */
    val puedeCrear: Boolean
        get() =
            sessionManager.hasRole(AppRole.ADMIN) && sessionManager.hasPermission(AppPermission.CAJAS_CREAR)

    val puedeEditar: Boolean
        get() =
            sessionManager.hasRole(AppRole.ADMIN) && sessionManager.hasPermission(AppPermission.CAJAS_EDITAR)

    /**
     * Depends only on whether a device provider was injected, not on any permission.
     */
    val puedeUsarEsteEquipo: Boolean get() = deviceInfo != null

    fun hoy(): LocalDate = ahora().date

    /**
     * Set on the first call even when access is denied, so cargarSiEsNecesario never runs twice.
     * guardarCrear reads it to decide whether to reload the list after a create.
     */
    private var cargaInicialEjecutada = false

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        // A denied user gets permisoDenegado and no request is made.
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargar()
    }

    fun updateBusqueda(texto: String) = _uiState.update { it.copy(busqueda = texto) }

    fun limpiarBusqueda() = _uiState.update { it.copy(busqueda = "") }

    fun refresh() {
        // Ignored while a list load is in flight, which stops a repeated refresh gesture from
        // stacking requests.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar()
    }

    // Cada carga lleva un ticket: las respuestas de cargas anteriores se descartan.
    internal var listaGeneracion = 0

    private fun cargar() {
        // Each call takes a new ticket. If cargar runs twice, the first response sees
        // listaGeneracion greater than its ticket and skips success, error and the final isLoading
        // reset alike.
        val ticket = ++listaGeneracion
        _uiState.update { it.copy(isLoading = true, error = null) }
        // The panel-independent list uses its own isLoading flag instead of the shared overlay,
        // hence mostrarCarga = false.
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "listarEstaciones",
            operacion = { repository.listarActivas() },
            onSuccess = { estaciones ->
                if (listaGeneracion == ticket) aplicarListaCargada(ticket, estaciones)
            },
            onError = { e -> if (listaGeneracion == ticket) manejarErrorLista(e) },
            onFinally = { if (listaGeneracion == ticket) _uiState.update { it.copy(isLoading = false) } },
        )
    }

    internal fun manejarErrorLista(e: BackendException) {
        // A plan-limit error shows the blocking dialog and then still falls through to set the
        // inline list error. A 403 only flips permisoDenegado and returns, so no error text is
        // shown in that case.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        // A blank server message falls back to the fixed Spanish text.
        _uiState.update { it.copy(error = e.mensaje.ifBlank { "No se pudo cargar las cajas." }) }
    }

    fun seleccionar(id: Long) {
        val estado = _uiState.value
        // Mientras se envía la resolución de una diferencia no se cambia de caja.
        if (estado.turno?.resolver?.isSubmitting == true) return
        // Tapping the register that is already shown in detail mode does nothing. The same
        // register tapped from history or edit mode falls through, so the panel returns to detail
        // and reloads with the current detail kept visible.
        if (estado.selectedId == id && estado.panelMode == CajaFisicaPanelMode.DETALLE) return
        val cambioDeCaja = estado.selectedId != id
        // Moving to another register bumps the history counter, so a history response still
        // pending for the previous register is discarded.
        if (cambioDeCaja) historialGeneracion++
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = CajaFisicaPanelMode.DETALLE,
                turno = null,
                // No mezclar el historial de una caja con la anterior.
                historial = if (cambioDeCaja) emptyList() else it.historial,
                historialCargado = if (cambioDeCaja) false else it.historialCargado,
                isHistorialLoading = if (cambioDeCaja) false else it.isHistorialLoading,
            )
        }
        // conservar is true only when the id did not change, so cargarDetalle keeps the current
        // detail on screen while refreshing. For example, when register 5 is shown in HISTORIAL,
        // seleccionar(5) keeps history and detail and only reloads detail.
        if (puedeVerDetalle) cargarDetalle(id, conservar = !cambioDeCaja)
    }

    fun cerrarPanel() {
        // Closing is blocked while either a difference resolution or a create or edit save is
        // being sent.
        if (_uiState.value.turno?.resolver?.isSubmitting == true ||
            _uiState.value.isSubmitting
        ) {
            return
        }
        quitarDelPanel()
    }

    internal fun quitarDelPanel() {
        // Invalida las respuestas tardías de las cargas del panel.
        detalleGeneracion++
        historialGeneracion++
        turnoGeneracion++
        _uiState.update {
            // Resets the panel but not the list, the search text or the form contents. The form
            // itself is replaced the next time abrirCrear or abrirEditar runs.
            it.copy(
                selectedId = null,
                panelMode = CajaFisicaPanelMode.NONE,
                detalle = null,
                detalleError = null,
                historial = emptyList(),
                historialCargado = false,
                historialError = null,
                turno = null,
                formError = null,
                confirmarReemplazo = false,
            )
        }
    }

    // Repite la última carga del modo vigente del panel.
    fun refreshPanel() {
        val estado = _uiState.value
        val id = estado.selectedId ?: return
        // Each mode reloads only its own data, and only when no load of that kind is running.
        // Create, edit and no-panel modes have nothing to refresh.
        when (estado.panelMode) {
            CajaFisicaPanelMode.DETALLE -> {
                if (!estado.isDetalleLoading && puedeVerDetalle) cargarDetalle(id, true)
            }
            CajaFisicaPanelMode.HISTORIAL -> if (!estado.isHistorialLoading) cargarHistorial(id)
            CajaFisicaPanelMode.HISTORIAL_DETALLE -> {
                val turno = estado.turno ?: return
                // Refreshes a shift while keeping its current apertura and resumen on screen.
                if (!turno.isLoading) cargarTurno(turno.aperturaId, conservar = true)
            }
            else -> Unit
        }
    }

    internal var detalleGeneracion = 0

    private fun cargarDetalle(id: Long, conservar: Boolean) {
        // Also bumped by quitarDelPanel and abrirCrear, so a detail response that lands after the
        // panel closed or switched to create is ignored.
        val ticket = ++detalleGeneracion
        _uiState.update {
            it.copy(
                detalle = it.detalle.takeIf { conservar && it?.id == id },
                isDetalleLoading = true,
                detalleError = null,
            )
        }
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "detalleEstacion",
            operacion = { repository.obtenerPorId(id) },
            onSuccess = { detalle ->
                if (detalleGeneracion == ticket) _uiState.update { it.copy(detalle = detalle) }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (detalleGeneracion == ticket) {
                    _uiState.update {
                        it.copy(detalleError = e.mensaje.ifBlank { "No se pudo cargar la caja." })
                    }
                }
            },
            onFinally = { if (detalleGeneracion == ticket) _uiState.update { it.copy(isDetalleLoading = false) } },
        )
    }

    // true si el panel consumió el "atrás".
    fun atras(): Boolean {
        val estado = _uiState.value
        // While a submission is in flight, back is swallowed (true) without changing anything, so
        // the user cannot leave mid-request.
        if (estado.turno?.resolver?.isSubmitting == true || estado.isSubmitting) return true
        return when (estado.panelMode) {
            // History and edit step back to detail, shift detail steps back to history, and create
            // closes the panel. DETALLE and NONE return false, which leaves back handling to the
            // caller.
            CajaFisicaPanelMode.HISTORIAL,
            CajaFisicaPanelMode.EDITAR,
            -> {
                volverADetalle()
                true
            }
            CajaFisicaPanelMode.HISTORIAL_DETALLE -> {
                volverAHistorial()
                true
            }
            CajaFisicaPanelMode.CREAR -> {
                cerrarPanel()
                true
            }
            else -> false
        }
    }

    fun volverADetalle() {
        if (_uiState.value.isSubmitting) return
        // Without a selection, for example when coming from create mode, going "back to detail"
        // closes the panel instead.
        val id = _uiState.value.selectedId ?: return cerrarPanel()
        _uiState.update {
            it.copy(
                panelMode = CajaFisicaPanelMode.DETALLE,
                turno = null,
                formError = null,
                confirmarReemplazo = false,
            )
        }
        // Reloads only when the cached detail belongs to another register or is missing. Returning
        // from history on the same register reuses the loaded detail.
        if (_uiState.value.detalle?.id != id && puedeVerDetalle) cargarDetalle(id, conservar = false)
    }

    fun abrirHistorial() {
        val id = _uiState.value.selectedId ?: return
        // The history permission is checked before the mode changes, so a user without it stays in
        // detail mode.
        if (!puedeVerHistorial) return
        _uiState.update { it.copy(panelMode = CajaFisicaPanelMode.HISTORIAL, turno = null) }
        cargarHistorial(id)
    }

    internal var historialGeneracion = 0

    private fun cargarHistorial(cajaId: Long) {
        // Loads the shift history for one register. The same counter is also bumped by seleccionar
        // and quitarDelPanel.
        val ticket = ++historialGeneracion
        _uiState.update { it.copy(isHistorialLoading = true, historialError = null) }
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "historialEstacion",
            operacion = { aperturaRepository.listarHistorialPorCaja(cajaId) },
            onSuccess = { aperturas ->
                if (historialGeneracion == ticket) {
                    // historialCargado marks that at least one load succeeded, which lets the UI
                    // tell "not loaded" apart from an empty list.
                    _uiState.update { it.copy(historial = aperturas, historialCargado = true) }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (historialGeneracion == ticket) {
                    _uiState.update {
                        it.copy(historialError = e.mensaje.ifBlank { "No se pudo cargar el historial." })
                    }
                }
            },
            onFinally = {
                if (historialGeneracion == ticket) _uiState.update { it.copy(isHistorialLoading = false) }
            },
        )
    }

    fun reintentarHistorial() {
        val id = _uiState.value.selectedId ?: return
        cargarHistorial(id)
    }

    fun abrirTurno(aperturaId: Long) {
        _uiState.update {
            // A fresh TurnoDetalleState holding only the id is created before the load, so
            // cargarTurno's copy calls have a non-null turno to update.
            it.copy(panelMode = CajaFisicaPanelMode.HISTORIAL_DETALLE, turno = TurnoDetalleState(aperturaId))
        }
        cargarTurno(aperturaId, conservar = false)
    }

    fun volverAHistorial() {
        // Blocked while a resolution is being sent. Bumping turnoGeneracion stops late shift or
        // summary responses from recreating data for the closed shift.
        if (_uiState.value.turno?.resolver?.isSubmitting == true) return
        turnoGeneracion++
        _uiState.update { it.copy(panelMode = CajaFisicaPanelMode.HISTORIAL, turno = null) }
    }

    fun reintentarTurno() {
        val aperturaId = _uiState.value.turno?.aperturaId ?: return
        cargarTurno(aperturaId, conservar = false)
    }

    internal var turnoGeneracion = 0

    private fun cargarTurno(aperturaId: Long, conservar: Boolean) {
        // One ticket covers two parallel requests, the shift itself and its closing summary, each
        // with its own loading flag.
        val ticket = ++turnoGeneracion
        _uiState.update {
            it.copy(
                turno =
                    it.turno?.copy(
                        apertura = if (conservar) it.turno.apertura else null,
                        isLoading = true,
                        error = null,
                        resumen = if (conservar) it.turno.resumen else null,
                        isLoadingResumen = true,
                    ),
            )
        }
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "detalleTurno",
            operacion = { aperturaRepository.obtenerPorId(aperturaId) },
            onSuccess = { apertura ->
                if (turnoGeneracion == ticket) {
                    _uiState.update { it.copy(turno = it.turno?.copy(apertura = apertura)) }
                }
            },
            onError = { e ->
                if (turnoGeneracion == ticket) {
                    _uiState.update {
                        it.copy(turno = it.turno?.copy(error = e.mensaje.ifBlank { "No se pudo cargar el turno." }))
                    }
                }
            },
            onFinally = {
                if (turnoGeneracion == ticket) {
                    _uiState.update { it.copy(turno = it.turno?.copy(isLoading = false)) }
                }
            },
        )
        // The summary call has no onError. On failure resumen keeps its value from before the
        // load, which is null unless conservar kept it, and only isLoadingResumen is cleared.
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "resumenTurno",
            operacion = { aperturaRepository.obtenerResumenCierre(aperturaId) },
            onSuccess = { resumen ->
                if (turnoGeneracion == ticket) {
                    _uiState.update { it.copy(turno = it.turno?.copy(resumen = resumen)) }
                }
            },
            onFinally = {
                if (turnoGeneracion == ticket) {
                    _uiState.update { it.copy(turno = it.turno?.copy(isLoadingResumen = false)) }
                }
            },
        )
    }

    fun abrirReporteCierre() {
        // The shift is captured here, so the request uses this aperturaId even if the user moves
        // to another shift before it returns.
        val t = _uiState.value.turno ?: return
        // isLoadingReporte prevents a second request while one is pending for the shown shift.
        if (t.isLoadingReporte || !puedeVerReporteCierre) return
        _uiState.update { it.copy(turno = it.turno?.copy(isLoadingReporte = true)) }
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "reporteCierreTurno",
            operacion = { aperturaRepository.obtenerUrlReporteCierre(t.aperturaId) },
            onSuccess = { url ->
                if (url == null) {
                    avisar(
                        OverlayMessages.advertencia(
                            "Reporte no disponible",
                            "El reporte PDF aún no está generado para este turno.",
                        ),
                    )
                } else {
                    // send can suspend, so onSuccess is a suspending lambda. The URL waits in the
                    // buffered channel until the UI collects it.
                    urls.send(url)
                }
            },
            onError = {
                avisar(OverlayMessages.errorOperacion("No se pudo obtener el reporte PDF."))
            },
            onFinally = {
                _uiState.update { it.copy(turno = it.turno?.copy(isLoadingReporte = false)) }
            },
        )
    }

    fun abrirResolverDiferencia() {
        if (!puedeResolverDiferencia) return
        // Each opening starts an empty dialog state and discards any earlier selection or text.
        // Nothing happens when no shift is shown.
        _uiState.update { it.copy(turno = it.turno?.copy(resolver = ResolverDiferenciaState())) }
    }

    fun cerrarResolverDiferencia() {
        if (_uiState.value.turno?.resolver?.isSubmitting == true) return
        _uiState.update { it.copy(turno = it.turno?.copy(resolver = null)) }
    }

    fun updateDiferenciaEstado(estado: String) {
        _uiState.update {
            // Editing either field clears the dialog's validation or server error. When the dialog
            // is closed the update does nothing.
            it.copy(turno = it.turno?.copy(resolver = it.turno.resolver?.copy(nuevoEstado = estado, error = null)))
        }
    }

    fun updateDiferenciaJustificacion(texto: String) {
        _uiState.update { estado ->
            estado.copy(
                turno =
                    estado.turno?.copy(
                        resolver =
                            estado.turno.resolver?.copy(justificacion = texto.take(1000), error = null),
                    ),
            )
        }
    }

    fun confirmarResolverDiferencia() {
        val turno = _uiState.value.turno ?: return
        // The dialog state is captured once, and later copies are built from this snapshot rather
        // than from the live state.
        val dialogo = turno.resolver ?: return
        if (dialogo.isSubmitting) return
        // Validation runs on the trimmed text, and that same trimmed text is sent. For example, "
        // revisado  " has 8 characters after trimming and is rejected.
        val justificacion = dialogo.justificacion.trim()
        val validacion =
            when {
                // The state choice is checked first, so a blank state reports only its own message
                // even when the text is also too short.
                dialogo.nuevoEstado.isBlank() -> "Elige cómo se resuelve la diferencia"
                justificacion.length < 10 -> "Explica la resolución con al menos 10 caracteres"
                else -> null
            }
        if (validacion != null) {
            _uiState.update { estado ->
                estado.copy(turno = estado.turno?.copy(resolver = dialogo.copy(error = validacion)))
            }
            return
        }
        _uiState.update {
            // isSubmitting set here is what seleccionar, cerrarPanel, atras, volverAHistorial and
            // cerrarResolverDiferencia check before they act.
            it.copy(turno = it.turno?.copy(resolver = dialogo.copy(error = null, isSubmitting = true)))
        }
        ejecutarOperacion(
            mostrarCarga = true,
            nombre = "resolverDiferencia",
            operacion = {
                aperturaRepository.resolverDiferencia(
                    turno.aperturaId,
                    ResolverDiferenciaRequest(dialogo.nuevoEstado, justificacion),
                )
            },
            onSuccess = { apertura ->
                _uiState.update { it.copy(turno = it.turno?.copy(apertura = apertura, resolver = null)) }
                avisar(OverlayMessages.exitoOperacion("Diferencia resuelta."))
                // Refleja la apertura actualizada en el historial.
                _uiState.update { estado ->
                    estado.copy(historial = estado.historial.map { if (it.id == apertura.id) apertura else it })
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje.ifBlank { "No se pudo resolver la diferencia." }
                _uiState.update {
                    it.copy(
                        turno =
                            it.turno?.copy(
                                resolver = it.turno.resolver?.copy(error = mensaje, isSubmitting = false),
                            ),
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            onCancel = {
                _uiState.update {
                    // A cancelled request only clears the submitting flag and leaves the user's
                    // input in place.
                    it.copy(turno = it.turno?.copy(resolver = it.turno.resolver?.copy(isSubmitting = false)))
                }
            },
        )
    }

    private fun avisar(mensaje: UiMessage) {
        // Does nothing when no bus was injected.
        uiMessageBus?.emit(mensaje)
    }

    fun abrirReporte() {
        if (!puedeExportar) return
        _uiState.update { it.copy(mostrarReporte = true, reporteError = null) }
    }

    fun cerrarReporte() {
        // The export dialog cannot be closed while a report is being generated.
        if (_uiState.value.isGenerandoReporte) return
        _uiState.update { it.copy(mostrarReporte = false, reporteError = null) }
    }

    fun generarReporte(desde: String, hasta: String) {
        // Exports history for the selected register between the given bounds. The strings are
        // passed to the repository as is.
        val cajaId = _uiState.value.selectedId ?: return
        if (_uiState.value.isGenerandoReporte || !puedeExportar) return
        // Tracks across callbacks whether the file reached the channel. It is read in onFinally to
        // decide whether the dialog stays open.
        var entregado = false
        _uiState.update { it.copy(isGenerandoReporte = true, reporteError = null, exportAviso = null) }
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "reporteAperturas",
            operacion = { aperturaRepository.exportarHistorial(cajaId, desde, hasta) },
            onSuccess = { bytes ->
                fun d2(n: Int) = n.toString().padStart(2, '0')
                val t = ahora()
                val sello =
                    "${t.year}${d2(t.month.ordinal + 1)}${d2(t.day)}_" +
                        "${d2(t.hour)}${d2(t.minute)}${d2(t.second)}"
                _uiState.update { it.copy(mostrarReporte = false) }
                exportaciones.send(ArchivoAperturas(bytes, "export_aperturas_$sello.pdf"))
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                _uiState.update {
                    it.copy(reporteError = e.mensaje.ifBlank { "No se pudo generar el reporte" })
                }
            },
            onFinally = {
                _uiState.update {
                    // On success mostrarReporte is already false and entregado keeps it false. On
                    // failure the dialog stays open so reporteError is shown inside it. entregado
                    // is set only after send returns, so it stays false if the send does not
                    // finish.
                    it.copy(isGenerandoReporte = false, mostrarReporte = it.mostrarReporte && !entregado)
                }
            },
        )
    }

    fun archivoGuardado(nombre: String?, error: String? = null) {
        val aviso =
            when {
                // An error wins over a name. Both null means the user cancelled, which clears any
                // earlier notice.
                error != null -> AvisoArchivo.Error(error)
                nombre != null -> AvisoArchivo.Listo(nombre)
                // Cancelado: nada que avisar.
                else -> null
            }
        // Called back by the screen once the file is saved, fails or is cancelled, and it also
        // clears isGenerandoReporte.
        _uiState.update { it.copy(isGenerandoReporte = false, exportAviso = aviso) }
    }

    fun cerrarAvisoExportacion() = _uiState.update { it.copy(exportAviso = null) }

    fun abrirCrear(fuenteEfectivoId: Long? = null) {
        if (!puedeCrear || _uiState.value.isSubmitting) return
        // Dropping the key means each fresh opening of the create form gets a new idempotency key
        // on its first save.
        crearKey = null
        // Bumping both counters stops a pending detail or edit-load response from overwriting the
        // new create form.
        detalleGeneracion++
        edicionGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                panelMode = CajaFisicaPanelMode.CREAR,
                detalle = null,
                turno = null,
                form = CajaFisicaFormState(fuenteEfectivoId = fuenteEfectivoId),
                original = null,
                isLoadingEdicion = false,
                edicionError = null,
                formError = null,
                confirmarReemplazo = false,
            )
        }
        // Source lists are reloaded each time a form opens, so the pickers show the currently
        // active sources.
        cargarFuentes()
    }

    /** Una respuesta de edición de una carga anterior nunca pisa el formulario vigente. */
    internal var edicionGeneracion = 0

    fun abrirEditar(id: Long) {
        // Opening the editor resets the form to defaults until the register is loaded. Meanwhile
        // isLoadingEdicion makes guardar a no-op.
        if (!puedeEditar || _uiState.value.isSubmitting) return
        _uiState.update {
            it.copy(
                selectedId = id,
                panelMode = CajaFisicaPanelMode.EDITAR,
                turno = null,
                form = CajaFisicaFormState(),
                original = null,
                isLoadingEdicion = true,
                edicionError = null,
                formError = null,
                confirmarReemplazo = false,
            )
        }
        cargarFuentes()
        // The ticket is taken after the state reset, so of two quick calls to abrirEditar only the
        // last one fills the form.
        val ticket = ++edicionGeneracion
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "editarEstacion",
            operacion = { repository.obtenerPorId(id) },
            onSuccess = { estacion ->
                if (edicionGeneracion == ticket) {
                    _uiState.update {
                        it.copy(
                            original = estacion,
                            form = estacion.toFormState(),
                            isLoadingEdicion = false,
                        )
                    }
                }
            },
            onError = { e ->
                if (edicionGeneracion == ticket) {
                    _uiState.update {
                        it.copy(
                            isLoadingEdicion = false,
                            edicionError = e.mensaje.ifBlank { "No se pudo cargar la caja para editarla." },
                        )
                    }
                }
            },
        )
    }

    fun reintentarEdicion() {
        val id = _uiState.value.selectedId ?: return
        // Retrying re-runs the whole open, which again clears the form and takes a new ticket.
        abrirEditar(id)
    }

    private fun cargarFuentes() {
        _uiState.update { it.copy(isLoadingFuentes = true) }
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "fuentesEstacion",
            operacion = { fuenteRepository.listarActivas() },
            onSuccess = { fuentes ->
                _uiState.update {
                    it.copy(
                        fuentesEfectivo = fuentes.filter { f -> TipoFuente.from(f.tipoFuente) == TipoFuente.CAJA_OPERATIVA },
                        fuentesBanco = fuentes.filter { f -> TipoFuente.from(f.tipoFuente) == TipoFuente.BANCO },
                    )
                }
            },
            onFinally = { _uiState.update { it.copy(isLoadingFuentes = false) } },
        )
    }

    fun updateForm(transform: (CajaFisicaFormState) -> CajaFisicaFormState) =
        _uiState.update { it.copy(form = transform(it.form), formError = null) }

    fun pedirUsarEsteEquipo() {
        if (deviceInfo == null || _uiState.value.isSubmitting) return
        // A form that already has a device identifier first asks for confirmation through
        // confirmarReemplazo. An empty one is filled at once.
        if (_uiState.value.form.dispositivoUuid.isNotBlank()) {
            _uiState.update { it.copy(confirmarReemplazo = true) }
        } else {
            usarEsteEquipo()
        }
    }

    fun cerrarReemplazo() = _uiState.update { it.copy(confirmarReemplazo = false) }

    fun usarEsteEquipo() {
        val provider = deviceInfo ?: return
        _uiState.update { it.copy(confirmarReemplazo = false) }
        ejecutarOperacion(
            mostrarCarga = false,
            nombre = "uuidEsteEquipo",
            operacion = { provider.getDeviceInfo() },
            onSuccess = { equipo ->
                updateForm {
                    // Values are cut to 100 characters. A missing device keeps both current
                    // fields, and a blank device name keeps the current name.
                    it.copy(
                        dispositivoUuid = equipo?.uuid?.take(100) ?: it.dispositivoUuid,
                        nombreDispositivo =
                            equipo?.deviceName?.take(100)
                                ?.ifBlank { null } ?: it.nombreDispositivo,
                        dispositivoUuidError = null,
                        nombreDispositivoError = null,
                    )
                }
            },
        )
    }

    fun guardar() {
        val estado = _uiState.value
        // Saving is ignored while a save is running, while the edit data is loading, or after that
        // load failed.
        if (estado.isSubmitting || estado.isLoadingEdicion || estado.edicionError != null) return
        // validar is told whether any cash and bank sources are loaded. The validated form,
        // including any field errors it sets, is written back before the validity check.
        val form = estado.form.validar(estado.fuentesEfectivo.isNotEmpty(), estado.fuentesBanco.isNotEmpty())
        _uiState.update { it.copy(form = form) }
        if (!form.esValido) return
        if (estado.panelMode == CajaFisicaPanelMode.EDITAR) {
            val original = estado.original ?: return
            // An edit with no differences from the loaded register makes no request. It returns to
            // detail and shows the "no changes" notice.
            if (!form.hayCambios(original)) {
                _uiState.update { it.copy(panelMode = CajaFisicaPanelMode.DETALLE) }
                avisar(OverlayMessages.cajaFisicaSinCambios())
                return
            }
            guardarEditar(original.id, form)
        } else {
            guardarCrear(form)
        }
    }

    /** Clave de idempotencia del alta en curso: se reutiliza en los reintentos hasta que el alta se confirma. */
    private var crearKey: String? = null

    private fun guardarCrear(form: CajaFisicaFormState) {
        if (!puedeCrear) return
        // Reuses the pending key, or generates a random UUID and stores it on the first attempt.
        val key = crearKey ?: Uuid.random().toString().also { crearKey = it }
        val request =
            CrearCajaFisicaRequest(
                form.codigo.trim(),
                form.nombre.trim(),
                form.ubicacionDescriptiva.trim().ifBlank { null },
                form.modoDispositivo,
                form.uuidEfectivo,
                form.nombreDispositivoEfectivo,
                form.permiteEfectivo,
                form.fuenteEfectivoId,
                form.permiteTarjeta,
                if (form.permiteTarjeta) form.fuenteTarjetaId else null,
                form.permiteTransferencia,
                if (form.permiteTransferencia) form.fuenteTransferenciaId else null,
            )
        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        ejecutarOperacion(
            mostrarCarga = true,
            nombre = "crearEstacion",
            operacion = { repository.crearCaja(key, request) },
            onSuccess = {
                // La key ya quedó usada por un alta confirmada.
                crearKey = null
                creadas.send(Unit)
                _uiState.update {
                    it.copy(
                        selectedId = null,
                        panelMode = CajaFisicaPanelMode.NONE,
                        form = CajaFisicaFormState(),
                        isSubmitting = false,
                    )
                }
                avisar(OverlayMessages.cajaFisicaCreada())
                if (cargaInicialEjecutada) cargar()
            },
            onError = { e -> errorAlGuardar(e, "No se pudo crear la caja.") },
            onCancel = { _uiState.update { it.copy(isSubmitting = false) } },
        )
    }

    /**
     * Buffered like the other event channels, so a creation signal waits for a collector if none
     * is active.
     */
    private val creadas = Channel<Unit>(Channel.BUFFERED)

    /** Evento de alta exitosa. */
    val estacionCreada: Flow<Unit> = creadas.receiveAsFlow()

    /**
     * Unlike create, an update carries no idempotency key and does not send the register code.
     */
    private fun guardarEditar(id: Long, form: CajaFisicaFormState) {
        if (!puedeEditar) return
        val request =
            ActualizarCajaFisicaRequest(
                form.nombre.trim(),
                form.ubicacionDescriptiva.trim().ifBlank { null },
                form.modoDispositivo,
                form.uuidEfectivo,
                form.nombreDispositivoEfectivo,
                form.permiteEfectivo,
                form.fuenteEfectivoId,
                form.permiteTarjeta,
                if (form.permiteTarjeta) form.fuenteTarjetaId else null,
                form.permiteTransferencia,
                if (form.permiteTransferencia) form.fuenteTransferenciaId else null,
            )
        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        ejecutarOperacion(
            mostrarCarga = true,
            nombre = "actualizarEstacion",
            operacion = { repository.actualizarCaja(id, request) },
            onSuccess = {
                _uiState.update { it.copy(panelMode = CajaFisicaPanelMode.DETALLE, isSubmitting = false) }
                avisar(OverlayMessages.cajaFisicaActualizada())
                if (_uiState.value.selectedId == id && puedeVerDetalle) cargarDetalle(id, conservar = true)
                cargar()
            },
            onError = { e -> errorAlGuardar(e, "No se pudo actualizar la caja.") },
            onCancel = { _uiState.update { it.copy(isSubmitting = false) } },
        )
    }

    /**
     * Shared failure path for create and edit. It keeps the form and the pending create key so the
     * user can correct the form and retry.
     */
    private fun errorAlGuardar(e: BackendException, porDefecto: String) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        val mensaje = e.mensaje.ifBlank { porDefecto }
        _uiState.update { it.copy(isSubmitting = false, formError = mensaje) }
        avisar(OverlayMessages.errorOperacion(mensaje))
    }
}
