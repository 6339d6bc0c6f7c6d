package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.TransferenciaInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

class InventarioViewModel(
    private val repository: InventarioRepository,
    private val bodegaRepository: BodegaRepository,
    private val productoRepository: ProductoRepository?,
    private val sessionManager: SessionManager,
    // Cliente del sync de productos. Opcional.
    private val productoSync: ProductoSyncRepository? = null,
    // Motor de aritmética decimal exacta. Opcional.
    val aritmetica: AritmeticaDecimal? = null,
    // Preferencias locales (tamaño de página por pantalla).
    // Nullable → con valores por defecto.
    private val preferencias: PreferenciasListado? = null,
    // Catálogo de presentaciones. Opcional.
    private val presentacionesRepository: PresentacionesRepository? = null,
    // Canal transversal de mensajes. null → no se publica nada.
    private val uiMessageBus: UiMessageBus? = null,
    // Reloj inyectable: da la fecha inicial del documento.
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {

    /**
     * ahora() runs once, at construction. The page size comes from saved preferences, or the
     * screen default when there are none.
     */
    private val _uiState = MutableStateFlow(
        InventarioUiState(
            documentoFecha = ahora().date,
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.INVENTARIO)
                ?: ListadoPaginado.INVENTARIO.porDefecto,
        ),
    )
    val uiState: StateFlow<InventarioUiState> = _uiState.asStateFlow()

    /** Canal de archivos exportados. */
    private val exportaciones = Channel<ArchivoInventario>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each exported file to only one collector. The buffered channel keeps
     * files sent while nobody collects.
     */
    val archivoExportado: Flow<ArchivoInventario> = exportaciones.receiveAsFlow()

    // Carga inicial idempotente.
    private var cargaInicialEjecutada = false

    /**
     * Generaciones por recurso. Cada carga toma un ticket de su generación al
     * arrancar; al volver, si el ticket ya no es el vigente, la respuesta se
     * descarta. Generaciones propias para que una carga no pise a otra.
     */
    private var bodegasGeneracion = 0
    private var listaGeneracion = 0
    private var fichaGeneracion = 0
    private var stockGeneracion = 0
    private var lotesGeneracion = 0
    private var kardexGeneracion = 0
    private var historialGeneracion = 0
    private var referenciaGeneracion = 0
    private var consumosGeneracion = 0
    private var origenGeneracion = 0
    private var presentacionesGeneracion = 0
    private var vencimientosGeneracion = 0

    /** Último ajuste intentado (id temporal, si es entrada, request), para re-emitirlo. */
    private var ajusteIntento: Triple<String, Boolean, AjusteInventarioRequest>? = null

    /** La última transferencia intentada, para re-emitirla con el mismo id. */
    private var transferIntento: Pair<String, TransferenciaInventarioRequest>? = null

    // Gateo de permisos del inventario.
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.INVENTARIO_VER)
    // Costos unitarios — gateo dedicado.
    val puedeVerCostos: Boolean get() =
        sessionManager.hasPermission(AppPermission.INVENTARIO_VER_COSTOS_UNITARIOS)
    // "Exportar" usa SOLO inventario.ver. Alias de puedeVer.
    val puedeExportar: Boolean get() = puedeVer
    /** Ajustes manuales de inventario. */
    val puedeAjustar: Boolean get() =
        sessionManager.hasPermission(AppPermission.INVENTARIO_AJUSTAR)
    /** Transferencia entre bodegas. Requiere aritmética decimal y el catálogo de
     *  presentaciones. */
    val puedeTransferir: Boolean get() =
        sessionManager.hasPermission(AppPermission.INVENTARIO_TRANSFERIR) &&
            aritmetica != null && presentacionesRepository != null

    /** Publica un mensaje al canal transversal (no-op sin bus). */
    private fun avisar(mensaje: com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        // The flag is set before the permission check, so a denied first call is never retried by
        // later calls on this ViewModel.
        cargaInicialEjecutada = true
        // Sin inventario.ver no se llama al backend; se marca la falta de permiso.
        if (!puedeVer) {
            // No backend call is made. The screen shows sinPermiso instead.
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        cargarBodegas()
    }

    fun cargarBodegas() {
        // Mientras carga el listado no se lanza otra carga.
        if (_uiState.value.bodegasLoading) return
        // A later call takes a newer ticket, so callbacks from an older load are ignored.
        val gen = ++bodegasGeneracion
        _uiState.update { it.copy(bodegasLoading = true, bodegasError = null) }
        ejecutarOperacion(
            mostrarCarga = false,
            clave = "bodegasInventario",
            alExito = { bodegas ->
                if (gen != bodegasGeneracion) return@ejecutarOperacion
                // Prioridad a la bodega de la sesión.
                val jwtBodega = sessionManager.session?.value?.bodegaId
                val predeterminada = bodegas.firstOrNull { it.id == jwtBodega } ?: bodegas.firstOrNull()

                _uiState.update {
                    it.copy(
                        bodegasLoading = false,
                        bodegas = bodegas,
                        jwtBodegaId = jwtBodega,
                        bodegaId = predeterminada?.id,
                        tabProductoActiva = VistaInventario.LISTA,
                        vista = VistaInventario.LISTA,
                    )
                }

                if (predeterminada != null) {
                    // Loads page 0 of the chosen bodega's listing.
                    cargar(page = 0)
                } else {
                    // Bumping the generation makes this load's own ticket stale, so its
                    // alFinalizar does not write state again.
                    bodegasGeneracion++
                    _uiState.update {
                        it.copy(
                            bodegasError = "No hay bodegas disponibles",
                            bodegasLoading = false,
                            loading = false,
                        )
                    }
                }
            },
            alError = { mensaje ->
                if (gen != bodegasGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(bodegasError = mensaje, bodegasLoading = false) }
                avisar(UiMessage("No se pudo cargar el inventario. Reintenta.", fatal = false))
            },
            alFinalizar = {
                if (gen == bodegasGeneracion) {
                    _uiState.update { it.copy(bodegasLoading = false) }
                }
            },
        ) { bodegaRepository.listar() }
    }

    fun cambiarBodega(id: Long) {
        // Seleccionar la misma bodega no recarga.
        if (id == _uiState.value.bodegaId) return
        _uiState.update { it.copy(bodegaId = id) }
        cargar(page = 0)
        // Expiries are reloaded only if that view is open. Otherwise cambiarVista loads them when
        // the user opens it.
        if (_uiState.value.vista == VistaInventario.VENCIMIENTOS) cargarVencimientos(page = 0)
    }

    fun cambiarVista(vista: VistaInventario) {
        if (vista == _uiState.value.vista) return
        _uiState.update { it.copy(vista = vista) }
        // Opening the expiries view always queries page 0 with the current filter and bodega.
        if (vista == VistaInventario.VENCIMIENTOS) cargarVencimientos(page = 0)
    }

    // Selector rápido de urgencia → nueva consulta (reinicia página).
    fun filtrarVencimientos(filtro: FiltroVencimiento) {
        if (filtro == _uiState.value.filtroVencimiento) return
        _uiState.update { it.copy(filtroVencimiento = filtro) }
        cargarVencimientos(page = 0)
    }

    // Página de la vista de vencimientos.
    fun cargarPaginaVencimientos(page: Int) {
        cargarVencimientos(page)
    }

    private fun cargarVencimientos(page: Int) {
        val s = _uiState.value
        // With no bodega selected nothing is loaded, and the generation is not bumped.
        val bodegaId = s.bodegaId ?: return
        val filtro = s.filtroVencimiento
        // The bump happens before the request starts. If the filter changes while page 2 is
        // loading, the page 2 response is dropped.
        val gen = ++vencimientosGeneracion
        _uiState.update { it.copy(vencimientosLoading = true, vencimientosError = null) }
        ejecutarOperacion(
            mostrarCarga = false,
            clave = "vencimientos",
            alExito = { page ->
                if (gen != vencimientosGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(vencimientosLoading = false, vencimientos = page.content, vencimientosPage = page)
                }
            },
            alError = { mensaje ->
                if (gen != vencimientosGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(vencimientosLoading = false, vencimientosError = mensaje) }
                avisar(UiMessage("No se pudo cargar el inventario. Reintenta.", fatal = false))
            },
            alFinalizar = {
                if (gen == vencimientosGeneracion) {
                    _uiState.update { it.copy(vencimientosLoading = false) }
                }
            },
        ) { repository.vencimientos(bodegaId, filtro.codigo, page, size = 50) }
    }

    /** Persiste el tamaño de página elegido y recarga desde 0. */
    fun cambiarPageSize(nuevo: Int) {
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // The size is saved in the background and the reload does not wait for it. Without
        // preferencias the size is kept in memory only.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.INVENTARIO, nuevo) }
        // The reload starts at page 0, because the old page index may not exist at the new size.
        cargar(page = 0)
    }

}
