package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDateTime

/**
 * `FuentesViewModel`: lista de fuentes de dinero, búsqueda, selección y
 * panel de detalle. Los permisos de la UI combinan rol y permiso de la sesión.
 */
class FuentesViewModel(
    private val repository: FuenteDineroRepository,
    private val movimientoRepository: MovimientoFuenteRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {

    /**
     * With `receiveAsFlow`, each exported file reaches only one collector. The buffer holds files
     * sent while nobody is collecting.
     */
    private val exportaciones = Channel<ArchivoEstadoCuenta>(Channel.BUFFERED)
    val archivoExportado: Flow<ArchivoEstadoCuenta> = exportaciones.receiveAsFlow()

    private var historialGeneracion: Int = 0
    private var cierreGeneracion: Int = 0

    private var movimientoKey: String? = null
    private var anularKey: String? = null
    private var cierreKey: String? = null

    private var cargaInicialEjecutada = false

    private val _uiState = MutableStateFlow(FuentesUiState())
    val uiState: StateFlow<FuentesUiState> = _uiState.asStateFlow()

    /**
     * Correlación de la lista: se captura antes del I/O; al volver, si ya no
     * es la vigente se descarta el resultado viejo.
     */
    private var listaGeneracion: Int = 0

    private var detalleGeneracion: Int = 0

    private var crearKey: String? = null

    /**
     * These getters query the session on every access, so role or permission changes apply without
     * recreating the ViewModel.
     */
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.FUENTE_DINERO_VER)
    val puedeVerDetalle: Boolean get() =
        sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR) &&
        sessionManager.hasPermission(AppPermission.FUENTE_DINERO_VER_DETALLE)
    val puedeCrear: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_DINERO_CREAR)
    val puedeEditar: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_DINERO_EDITAR)
    val puedeCambiarEstado: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_DINERO_ESTADO)
    val puedeCrearCajaFisica: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.CAJAS_CREAR)
    val puedeVerMovimiento: Boolean get() =
        sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR) &&
        sessionManager.hasPermission(AppPermission.FUENTE_VER_MOVIMIENTO)
    val puedeCrearMovimiento: Boolean get() =
        sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR, AppRole.CAJERO) &&
        sessionManager.hasPermission(AppPermission.FUENTE_CREAR_MOVIMIENTO)
    val puedeSaldoInicial: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_CREAR_MOVIMIENTO)
    val puedeAjustarMovimiento: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_AJUSTAR_MOVIMIENTO)
    val puedeRevertirMovimiento: Boolean get() =
        sessionManager.hasRole(AppRole.ADMIN) &&
        sessionManager.hasPermission(AppPermission.FUENTE_REVERTIR_MOVIMIENTO)
    val puedeCerrarDia: Boolean get() =
        sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.SUPERVISOR) &&
        sessionManager.hasPermission(AppPermission.FUENTE_CERRAR_DIA)

    /** El formulario de movimiento se abre sólo si hay al menos un tipo permitido. */
    val puedeAbrirMovimiento: Boolean get() = tiposPermitidos().isNotEmpty()

    /**
     * The exhaustive `when` makes any new `TipoMovimientoForm` entry fail to compile until it is
     * mapped to a permission.
     */
    fun puedeTipo(tipo: TipoMovimientoForm): Boolean = when (tipo) {
        TipoMovimientoForm.SALDO_INICIAL -> puedeSaldoInicial
        TipoMovimientoForm.INGRESO,
        TipoMovimientoForm.EGRESO,
        TipoMovimientoForm.TRANSFERENCIA -> puedeCrearMovimiento
        TipoMovimientoForm.AJUSTE_POSITIVO,
        TipoMovimientoForm.AJUSTE_NEGATIVO -> puedeAjustarMovimiento
    }

    /**
     * The result keeps enum declaration order. An empty list keeps the movement form closed.
     */
    private fun tiposPermitidos(): List<TipoMovimientoForm> =
        TipoMovimientoForm.entries.filter(::puedeTipo)

    /**
     * Primera carga: se ejecuta una sola vez por instancia. Sin permiso de
     * ver sólo se marca `sinPermiso`.
     */
    fun cargarSiEsNecesario() {
        // The flag is set before the permission check, so a later permission grant does not rerun
        // the first load. Only `refresh()` can load after that.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        cargar()
    }

    /** Búsqueda: sólo se guarda el texto; el filtrado se hace sobre la lista cargada. */
    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto) }
    }

    fun limpiarBusqueda() {
        _uiState.update { it.copy(busqueda = "") }
    }

    /** Refresh explícito: no se relanza mientras ya hay una carga en curso. */
    fun refresh() {
        // Calls made during a load are ignored, not queued.
        if (!puedeVer || _uiState.value.isLoading) return
        cargar()
    }

    private fun cargar() {
        // Bump before the I/O so every callback can compare against `mia`. A second `cargar()`
        // makes the first call's success, error and finalizer all no-ops, so an older response can
        // never overwrite a newer list.
        listaGeneracion++
        val mia = listaGeneracion
        // `isLoading` is set by hand because `mostrarLoading = false`. `refresh()` reads this flag
        // to avoid starting overlapping loads.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        ejecutarOperacion(
            mostrarLoading = false,
            tag = "listarFuentes",
            onSuccess = { fuentes ->
                if (listaGeneracion != mia) return@ejecutarOperacion
                val seleccion = _uiState.value.selectedId
                // Si la seleccionada ya no está en la lista, se quita la selección.
                val conservar = seleccion != null && fuentes.any { it.id == seleccion }
                _uiState.update {
                    // When the selected fuente is gone, the panel falls back to DETALLE and clears
                    // `detalle` and `cierreDia` together, so no stale panel data outlives its
                    // fuente.
                    it.copy(
                        fuentes = fuentes, refrescando = false, isLoading = false, sinPermiso = false,
                        selectedId = if (conservar) seleccion else null,
                        panelMode = if (conservar) it.panelMode else FuentePanelMode.DETALLE,
                        detalle = if (conservar) it.detalle else null,
                        cierreDia = if (conservar) it.cierreDia else null,
                    )
                }
                if (conservar && puedeVerDetalle) cargarDetalle(seleccion!!, conservar = true)
            },
            onError = { e ->
                if (listaGeneracion == mia) manejarErrorLista(e)
            },
            alFinalizar = {
                if (listaGeneracion == mia) _uiState.update { it.copy(isLoading = false, refrescando = false) }
            },
        ) { repository.listarActivas() }
    }

    /**
     * Error de la lista: el límite del plan abre el diálogo, un 403 marca
     * `sinPermiso`; en los demás casos queda el mensaje de la API o uno genérico.
     */
    private fun manejarErrorLista(e: BackendException) {
        // The plan-limit case opens the dialog and still falls through to set `errorMessage`. A
        // 403 returns early with only `sinPermiso`, so no error text is shown for it.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        _uiState.update {
            // A blank API message is replaced by the generic text, so the error is never empty.
            it.copy(errorMessage = e.mensaje.ifBlank { "No se pudo cargar la lista de fuentes." })
        }
    }

    /**
     * Without a bus, messages are silently dropped.
     */
    private fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    /**
     * Selección: abre el detalle de la fuente. Volver a elegir la misma fuente
     * con el detalle ya abierto no hace nada. Sin `VER_DETALLE` sólo se marca
     * la selección y no se pide el detalle.
     */
    fun seleccionar(id: Long) {
        val s = _uiState.value
        // Selection is locked while any submit is running, so the panel cannot switch under an
        // in-flight request.
        if (s.isSubmitting || s.isSubmittingMovimiento) return
        // The same id in another panel mode is not ignored. It switches back to DETALLE.
        if (s.selectedId == id && s.panelMode == FuentePanelMode.DETALLE) return
        _uiState.update {
            it.copy(selectedId = id, panelMode = FuentePanelMode.DETALLE, cierreDia = null)
        }
        // `conservar` is true only when the same fuente is reselected from another panel mode. `s`
        // is the state read before the update.
        if (puedeVerDetalle) cargarDetalle(id, conservar = s.selectedId == id)
    }

    /** Cierra el panel salvo que haya un envío en curso. */
    fun cerrarPanel() {
        if (_uiState.value.isSubmitting || _uiState.value.isSubmittingMovimiento) return
        quitarDelPanel()
    }
}
