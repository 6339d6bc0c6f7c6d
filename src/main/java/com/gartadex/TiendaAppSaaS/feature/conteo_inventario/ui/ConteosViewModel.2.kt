package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearRevisionConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ConteosViewModel(
    private val repository: ConteoRepository,
    private val bodegaRepository: BodegaRepository,
    private val sessionManager: SessionManager,
    private val productoSync: ProductoSyncRepository? = null,
    private val preferencias: PreferenciasListado? = null,
    /** Bus global de avisos normales. */
    private val uiMessageBus: UiMessageBus? = null,
    private val deviceInfo: DeviceInfoProvider? = null,
    /** Aritmética decimal; opcional. */
    private val aritmetica: AritmeticaDecimal? = null
) : BaseViewModel() {

    /**
     * The page size comes from the saved preference, or the list default when none is stored or
     * preferences are absent.
     */
    private val _uiState = MutableStateFlow(
        ConteosUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.CONTEOS)
                ?: ListadoPaginado.CONTEOS.porDefecto,
            // Fecha por defecto en la zona horaria de la empresa.
            hasta = hoyEmpresa(
                sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
            )
        )
    )
    val uiState: StateFlow<ConteosUiState> = _uiState.asStateFlow()

    private var cargaInicialEjecutada = false

    /** Token de generación del listado: un resultado atrasado no pisa uno vigente. */
    private var listaGeneracion = 0
    private var detalleGeneracion = 0
    private var bodegasGeneracion = 0
    private var busquedaGeneracion = 0
    private var busquedaJob: Job? = null
    private var verificacionSiembraJob: Job? = null
    private var productosRegGeneracion = 0
    private var participantesGeneracion = 0
    private var productoGeneracion = 0
    private var presentacionesGeneracion = 0
    private var productosRegJob: Job? = null
    private var capturaSesion = 0
    private var capturasGeneracion = 0
    private var selectorGeneracion = 0
    private var capturaDatosGeneracion = 0
    private var selectorJob: Job? = null
    private var crearIntento: Pair<String, CrearRevisionConteoRequest>? = null
    private var crearInicialIntento: Pair<String, String>? = null
    private var registroIntento: Pair<String, Triple<Long, Decimal, Long>>? = null
    private var capturaIntento: Pair<String, CapturaIntento>? = null
    private var bodegaRecordada: Long? = null
    private var verCostosCaptura = false

    val puedeVer: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_VER)

    val puedeCrear: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_CREAR)

    /**
     * Creating a revision also needs the product sync repository, so without it this is false even
     * with the permission.
     */
    val puedeCrearRevision: Boolean
        get() = puedeCrear && productoSync != null

    val puedeCapturar: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_REGISTRAR_CONTEO)

    val puedeQuitarItem: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_ELIMINAR_PRODUCTO)

    /**
     * Closing is allowed to ADMIN or GERENTE by role, or to anyone holding the close permission.
     */
    val puedeCerrar: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE) ||
            sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_CERRAR)

    /**
     * Voiding by role is limited to ADMIN, unlike closing, which also allows GERENTE.
     */
    val puedeAnular: Boolean
        get() = sessionManager.hasRole(AppRole.ADMIN) ||
            sessionManager.hasPermission(AppPermission.INVENTARIO_FISICO_ANULAR)

    val puedeVerResumen: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    private fun avisar(mensaje: UiMessage) {
        // With no bus injected, notices are silently dropped.
        uiMessageBus?.emit(mensaje)
    }

    private fun avisarOcupado() {
        avisar(
            OverlayMessages.advertencia(
                "Espera un momento",
                "Hay otra operación en curso. Intenta de nuevo cuando termine."
            )
        )
    }

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        // The flag is set before the permission check, so a user without permission is marked
        // finished once and never triggers a load afterwards.
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(isFinished = true) }
            return
        }
        cargarBodegas()
        cargar(0)
    }

    fun cambiarFiltro(filtro: ConteoFiltroTab) {
        // Picking the current filter again does not reload.
        if (filtro == _uiState.value.filtro) return
        _uiState.update { it.copy(filtro = filtro) }
        cargar(0)
    }

    fun cambiarPageSize(nuevo: Int) {
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // Saving the page size runs on its own, and the reload does not wait for it to finish.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.CONTEOS, nuevo) }
        cargar(0)
    }

    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto) }
    }

    fun cargarPagina(page: Int) {
        // Negative pages are ignored. Any other number is passed straight to the backend.
        if (page < 0) return
        cargar(page)
    }

    fun refresh() {
        // Refresh is skipped while a load is running and reloads the page already shown.
        if (puedeVer && !_uiState.value.isLoading) {
            cargar(_uiState.value.page.number)
        }
    }

    private fun cargar(page: Int) {
        // El token se toma al lanzar: la respuesta de una carga superada ya no se aplica.
        val generacion = ++listaGeneracion
        // The state is read once, so the request and the recorded consulta describe the same
        // filters even if the user changes them while the call runs.
        val snapshot = _uiState.value
        val filtro = snapshot.filtro.estado
        val consulta = ConteoConsulta(filtro, snapshot.pageSize, snapshot.bodegaId, soloMias = snapshot.soloMias, desde = snapshot.desde, hasta = snapshot.hasta)
        // The previous error is cleared before each load, so a failure and a later success never
        // show together.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            accion = "listarConteos",
            llamada = { repository.listarPaginado(estado = filtro, bodegaId = snapshot.bodegaId, soloMias = snapshot.soloMias, desde = snapshot.desde, hasta = snapshot.hasta, page = page, size = snapshot.pageSize) },
            alExito = { respuesta ->
                _uiState.update {
                    // A response from a superseded load leaves the state untouched, including
                    // isLoading, which the newer load still owns.
                    if (generacion != listaGeneracion) it
                    else it.copy(
                        isLoading = false,
                        page = respuesta,
                        listaConsulta = consulta
                    )
                }
            },
            manejarError = { e ->
                if (generacion == listaGeneracion) manejarErrorLista(e, consulta)
            },
            alFinalizar = {
                if (generacion == listaGeneracion) _uiState.update { it.copy(isLoading = false) }
            },
            emitirSesionExpirada = false
        )
    }

    /**
     * A plan-limit error shows a dialog and then still falls through to set the error text. A 403
     * only marks the screen finished and returns without any message.
     */
    private fun manejarErrorLista(e: BackendException, consulta: ConteoConsulta) {
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(isFinished = true) }
            return
        }
        // A blank backend message falls back to a fixed text, so the error is never shown empty.
        val mensaje = e.mensaje.ifBlank { "Error al cargar los conteos" }
        _uiState.update { actual ->
            // Si la lista mostrada es de otra consulta, se vacía en vez de conservarla.
            if (actual.listaConsulta == consulta) actual.copy(error = mensaje)
            else actual.copy(
                page = PageResponse(),
                isRefreshing = false,
                error = mensaje,
                listaConsulta = null
            )
        }
    }
}
