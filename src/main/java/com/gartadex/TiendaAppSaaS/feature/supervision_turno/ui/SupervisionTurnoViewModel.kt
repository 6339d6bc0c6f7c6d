/*
 * Drives the shift supervision screen: iniciar binds an opening id, loads it through the
 * repository and, when a TurnosEnVivo source is given, listens for its events. Each refresh takes
 * a ticket from generacion, and detener, bloquear and newer refreshes bump that counter, so late
 * responses are dropped instead of overwriting the current state. bloquear is the terminal path
 * that clears the snapshot and the detail, and once finalizado is set refrescar does nothing more.
 * Search, filter and page changes only edit the per-tab query in the state and never call the
 * server.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.EventoTurno
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.TurnosEnVivo
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FiltroSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.SupervisionTurnoRepository
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

/** Filas por página en las listas de supervisión. */
const val TAMANO_PAGINA_SUPERVISION = 20

class SupervisionTurnoViewModel(
    private val repository: SupervisionTurnoRepository,
    private val sessionManager: SessionManager,
    private val turnosEnVivo: TurnosEnVivo? = null,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {
    private val _state = MutableStateFlow(SupervisionTurnoUiState())

    val state: StateFlow<SupervisionTurnoUiState> = _state.asStateFlow()

    /**
     * The opening under supervision, null before iniciar and after detener, which turns refrescar
     * into a no-op.
     */
    private var aperturaId: Long? = null

    /**
     * Counter compared against each refresh's ticket; callbacks whose ticket no longer matches are
     * ignored.
     */
    private var generacion = 0

    private var sseJob: Job? = null

    private val autorizado: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.SUPERVISOR)

    /** "Ahora" con la zona horaria de la empresa. */
    fun ahora(): LocalDateTime {
        // Falls back to a fixed zone when the session has no user info or no zone.
        val zona = sessionManager.userInfo.value?.empresa_zona_horaria
            ?: "America/Guatemala"
        return ahoraEmpresa(zona)
    }

    /** Inicia la supervisión de un turno. Idempotente para la misma apertura. */
    fun iniciar(id: Long) {
        // A repeated call with the same id keeps the state and stream, while a new id resets the
        // state before loading.
        if (aperturaId == id) return
        aperturaId = id
        _state.value = SupervisionTurnoUiState()
        refrescar()
        escucharTurnos(id)
    }

    /** Cancela el stream del turno e invalida los refrescos en vuelo. */
    fun detener() {
        sseJob?.cancel()
        sseJob = null
        aperturaId = null
        generacion++
    }

    /**
     * El servidor es la autoridad: un cierre del turno cancela refrescos
     * en vuelo y deja el turno finalizado; otros cambios lo refrescan.
     */
    private fun escucharTurnos(id: Long) {
        // Without an event source the screen updates only on explicit refreshes.
        val fuente = turnosEnVivo ?: return
        // Cancels any previous stream so only one collector runs at a time.
        sseJob?.cancel()
        sseJob = viewModelScope.launch {
            fuente.escuchar().collect { evento ->
                if (evento is EventoTurno.Cambio && evento.referenciaId == id) {
                    when (evento.tag) {
                        "TURNO_CERRADO" -> bloquear(
                            "El turno ya está cerrado. Consúltalo en el historial de aperturas.",
                            finalizado = true,
                            sinPermiso = false,
                        )
                        "TURNO_CAMBIOS" -> refrescar()
                    }
                }
            }
        }
    }

    fun refrescar() {
        val id = aperturaId ?: return
        if (_state.value.finalizado) return // el servidor dictó el cierre
        if (!autorizado) {
            bloquear(
                mensaje = "Sin permiso para supervisar",
                finalizado = false,
                sinPermiso = true,
            )
            return
        }
        // Pre-increment: this call's ticket equals the new generacion, so any earlier refresh
        // still in flight now fails its check.
        val ticket = ++generacion
        // The first load shows the full loader, and later loads keep the old data on screen with
        // refrescando instead.
        _state.update {
            it.copy(
                cargando = it.datos == null,
                refrescando = it.datos != null,
                mensaje = null,
            )
        }
        ejecutarOperacion(
            mostrarLoading = false,
            operacion = "supervisionTurno",
            call = { repository.obtener(id) },
            onSuccess = { datos ->
                if (ticket == generacion) {
                    _state.update {
                        it.copy(
                            datos = datos,
                            mensaje = null,
                            sinPermiso = false,
                            sinConexion = false,
                        )
                    }
                }
            },
            onFailure = { error ->
                if (ticket == generacion) {
                    // 409 sets finalizado and 403 sets sinPermiso, 404 sets neither, and all three
                    // clear the data.
                    when (error.statusCode) {
                        // el turno dejó de servir: se libera el snapshot
                        403, 404, 409 -> bloquear(
                            error.mensaje.ifBlank { "Turno no disponible" },
                            finalizado = error.statusCode == 409,
                            sinPermiso = error.statusCode == 403,
                        )
                        // transitorio: conserva el último bloque válido
                        else -> _state.update {
                            // sinConexion is raised only when there is old data left to keep
                            // showing.
                            it.copy(
                                mensaje = error.mensaje.ifBlank { "No se pudo consultar el turno" },
                                sinConexion = it.datos != null,
                            )
                        }
                    }
                    // The overlay is emitted for every failure with a current ticket, including
                    // the blocking ones.
                    uiMessageBus?.emit(
                        OverlayMessages.errorGenerico(error.mensaje.ifBlank { "No se pudo consultar el turno" })
                    )
                }
            },
            onFinally = {
                if (ticket == generacion) {
                    // After bloquear the ticket no longer matches, so this step is skipped and
                    // bloquear's own flags stand.
                    _state.update { it.copy(cargando = false, refrescando = false) }
                }
            },
        )
    }

    /**
     * Estado terminal del explorador: se libera el snapshot, se cierra
     * el detalle y se muestra el mensaje.
     */
    private fun bloquear(mensaje: String, finalizado: Boolean, sinPermiso: Boolean) {
        generacion++ // refrescos en vuelo dejan de poder pisar el cartel
        _state.update {
            it.copy(
                datos = null,
                cargando = false,
                refrescando = false,
                mensaje = mensaje,
                finalizado = finalizado,
                sinPermiso = sinPermiso,
                rutaDetalle = emptyList(),
            )
        }
    }

    /**
     * Cambiar de pestaña no vuelve a consultar: la consulta queda guardada
     * por pestaña y el detalle abierto se cierra.
     */
    fun seleccionarTab(tab: TabSupervision) {
        // Reselecting the current tab keeps the open detail.
        if (tab == _state.value.tab) return
        _state.update { it.copy(tab = tab, rutaDetalle = emptyList()) }
    }

    fun buscar(texto: String) {
        cambiarConsulta { it.copy(busqueda = texto, pagina = 0) }
    }

    fun filtrar(filtro: FiltroSupervision) {
        cambiarConsulta { it.copy(filtro = filtro, pagina = 0) }
    }

    fun pagina(pagina: Int) {
        // Clamps against the current tab's page count, and the state clamps again on read.
        cambiarConsulta { it.copy(pagina = pagina.coerceIn(0, _state.value.totalPaginas - 1)) }
    }

    private fun cambiarConsulta(transformar: (ConsultaSupervision) -> ConsultaSupervision) {
        // transformar receives the effective query, so a tab without a stored entry starts from
        // the default; other tabs' entries stay untouched.
        _state.update { actual ->
            actual.copy(consultas = actual.consultas + (actual.tab to transformar(actual.consulta)))
        }
    }

    fun abrir(destino: DestinoSupervision, relacionado: Boolean = false) {
        // A detail can only open over a loaded snapshot.
        if (_state.value.datos == null) return
        // relacionado pushes onto the detail path; otherwise the path is replaced by this single
        // entry.
        _state.update { actual ->
            actual.copy(rutaDetalle = if (relacionado) actual.rutaDetalle + destino else listOf(destino))
        }
    }

    fun volverDetalle() {
        // On an empty path dropLast leaves it empty.
        _state.update { it.copy(rutaDetalle = it.rutaDetalle.dropLast(1)) }
    }

    fun cerrarDetalle() {
        _state.update { it.copy(rutaDetalle = emptyList()) }
    }

    override fun onCleared() {
        sseJob?.cancel()
        super.onCleared()
    }
}
