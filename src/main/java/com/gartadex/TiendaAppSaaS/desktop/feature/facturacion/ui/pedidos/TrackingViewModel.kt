package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarEstadoLogisticoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDate

/**
 * ViewModel del panel Seguimiento: lista por dia, paginadas, las ventas para su
 * seguimiento logistico y permite avanzar cada una a su siguiente estado.
 *
 * @param hoy Proveedor del dia actual; alimenta el default de [TrackingUiState.fecha].
 * Se inyecta para no fijar el reloj dentro del VM.
 */
class TrackingViewModel(
    private val repository: VentaRemoteRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
    private val hoy: () -> LocalDate,
) : BaseViewModel() {

    /**
     * fecha and hoy start from the same hoy() call, so entrar() can tell that the date was never
     * moved off today.
     */
    private val _uiState = MutableStateFlow(
        hoy().let { TrackingUiState(fecha = it, hoy = it) }
    )
    val uiState: StateFlow<TrackingUiState> = _uiState.asStateFlow()

    // Identificador de la ULTIMA consulta lanzada. Cada llamada a cargar la
    // incrementa; solo la generacion vigente publica resultado o error, asi una
    // respuesta vieja no pisa el estado de una consulta mas nueva.
    private var generacion: Int = 0

    private val usuarioEmpresaId: Long?
        get() = sessionManager.userInfo.value?.usuarioEmpresaId

    /** Se llama al entrar al panel: vuelve al listado (sale de cualquier detalle) y
     * actualiza el dia de hoy; si la fecha seguia en el hoy anterior pasa al nuevo. */
    fun entrar() {
        // Read once so that fecha and hoy get the same day even if the clock rolls over
        // mid-update.
        val hoyActual = hoy()
        _uiState.update {
            it.copy(
                fecha = if (it.fecha == it.hoy) hoyActual else it.fecha,
                hoy = hoyActual, ventaAbiertaId = null,
            )
        }
        cargar(page = 0)
    }

    /** Vuelve al listado (sin recargar). */
    fun cerrarVenta() = _uiState.update { it.copy(ventaAbiertaId = null) }

    fun refresh() = cargar(page = _uiState.value.page)

    fun cargarPagina(page: Int) {
        val s = _uiState.value
        // A totalPages of 0 means nothing has been loaded yet or the result was empty, so the
        // upper bound is skipped. Page requests are ignored while a load is in flight.
        if (page < 0 || (s.totalPages > 0 && page >= s.totalPages) || s.isLoading) return
        cargar(page)
    }

    /** Cambia la fecha del tracking y recarga desde la primera pagina. */
    fun setFecha(fecha: LocalDate) {
        // Picking the same date again does not reload.
        if (fecha == _uiState.value.fecha) return
        _uiState.update { it.copy(fecha = fecha) }
        cargar(page = 0)
    }

    fun setEstadoFiltro(estado: EstadoLogistico?) {
        if (estado == _uiState.value.estadoFiltro) return
        _uiState.update { it.copy(estadoFiltro = estado) }
        cargar(page = 0)
    }

    fun setSoloMiUsuario(solo: Boolean) {
        if (solo == _uiState.value.soloMiUsuario) return
        _uiState.update { it.copy(soloMiUsuario = solo) }
        cargar(page = 0)
    }

    /** Abre el detalle (modal) de una venta del tracking. */
    fun abrirVenta(id: Long) = _uiState.update { it.copy(ventaAbiertaId = id) }

    private fun cargar(page: Int) {
        // Marca esta lectura como la vigente antes de lanzarla.
        val myGen = ++generacion
        // Snapshot taken before isLoading is set. The request uses these filters even if they
        // change while it runs, and each such change launches its own newer load.
        val s = _uiState.value
        // With no user in the session, creadoPor is null, the same as when the filter is off.
        val creadoPor = if (s.soloMiUsuario) usuarioEmpresaId else null
        // Se consulta un unico dia: desde y hasta son la misma fecha.
        val dia = s.fecha.toString()
        // Consulta lanzada; en exito pasa a ser la consulta cargada.
        val consulta = s.consulta
        _uiState.update { it.copy(isLoading = true, error = null) }

        ejecutarOperacion(
            false,
            effectKey = "listarTracking",
            onSuccess = { pagina ->
                // Resultado descartado si otra consulta mas nueva ya se lanzo.
                if (myGen == generacion) {
                    _uiState.update {
                        it.copy(
                            items = pagina.content,
                            consultaCargada = consulta,
                            cargado = true,
                            page = pagina.number,
                            totalPages = pagina.totalPages,
                            totalElements = pagina.totalElements,
                        )
                    }
                }
            },
            onError = { e ->
                // Error descartado si otra consulta mas nueva ya se lanzo.
                if (myGen == generacion) {
                    // PLAN_LIMIT_EXCEEDED → modal bloqueante; el error inline se muestra igual.
                    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                    val mensaje = e.mensaje.ifBlank { "Error al cargar seguimiento" }
                    _uiState.update {
                        // Si la lista visible ya corresponde a esta consulta se conserva;
                        // si no, se vacia y se marca como no cargada.
                        if (it.consultaCargada == consulta) {
                            // A failed refresh of the same query keeps the visible rows and only
                            // adds the error.
                            it.copy(error = mensaje)
                        } else {
                            it.copy(
                                items = emptyList(),
                                consultaCargada = null,
                                cargado = false,
                                error = mensaje,
                            )
                        }
                    }
                }
            },
            // Solo la consulta vigente apaga el spinner.
            onFinally = {
                if (myGen == generacion) {
                    // A stale load finishing late must not hide the spinner of the newer one.
                    _uiState.update { it.copy(isLoading = false) }
                }
            },
        ) {
            repository.listarTracking(
                creadoPor = creadoPor,
                estadoLogistico = s.estadoFiltro,
                desde = dia,
                hasta = dia,
                page = page,
                size = TAMANO,
            )
        }
    }

    /** Avanza la venta a su siguiente estado logistico y recarga la pagina actual.
     * No-op si no hay siguiente estado o ya hay un avance en vuelo para esta venta. */
    fun avanzarEstado(item: VentaTrackingResponse) {
        val tipo = TipoVenta.from(item.tipoVenta)
        val actual = EstadoLogistico.from(item.estadoLogistico)
        // Without a next state the call returns before touching the state.
        val siguiente = siguienteEstadoTracking(tipo, actual) ?: return
        val id = item.id
        val s = _uiState.value
        // The id stays in avanzando from here until onFinally, on success and on error alike. This
        // blocks double clicks on the same row but not on other rows.
        if (id in s.avanzando) return

        _uiState.update { it.copy(avanzando = it.avanzando + id) }

        ejecutarOperacion(
            false,
            effectKey = "avanzarEstadoLogistico",
            onSuccess = {
                cargar(_uiState.value.page) // refrescar desde back (autoritativo)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                } else {
                    uiMessageBus?.emit(
                        OverlayMessages.errorOperacion(e.mensaje.ifBlank { "Error al avanzar estado" })
                    )
                }
            },
            onFinally = {
                _uiState.update { it.copy(avanzando = it.avanzando - id) }
            },
        ) {
            // The target state was computed from the item as it was at click time.
            repository.actualizarEstadoLogistico(id, ActualizarEstadoLogisticoRequest(siguiente))
        }
    }

    private companion object {
        /** Tamano de pagina del listado. */
        const val TAMANO = 50
    }
}
