/*
 * Holds the state and actions of the product catalog screen: a paged list with search, filters and
 * export; a selected product with its detail, photos and live stream; a full detail view with
 * presentation panels, price history and dialogs; and the product editor. All screen state is one
 * ProductoUiState in _uiState, replaced through copy and exposed read-only as uiState. Remote
 * calls go through ejecutarOperacion, and each area keeps a generation counter, so a reply lands
 * only if no newer request of that kind has started. Create calls keep an idempotency key across
 * retries and drop it after success.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.CategoriaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.EventoProductoEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearCodigoBarrasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.agruparHistorial
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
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
import kotlinx.datetime.LocalDateTime

/**
 * Whole-string match of 8 to 14 digits: "12345678" goes to the barcode lookup, while "1234567" or
 * "1234 5678" go to the text listing.
 */
private val PATRON_CODIGO_BARRAS = Regex("\\d{8,14}")

/**
 * Initial wait in milliseconds before the live stream reconnects; a Conectado event resets the
 * backoff to this value.
 */
private const val ESPERA_INICIAL_EN_VIVO = 5_000L

/**
 * Upper bound for the live-stream backoff: doubling from 5_000 gives 10_000, 20_000 and 40_000,
 * then 80_000 is capped to this 60_000.
 */
private const val ESPERA_MAXIMA_EN_VIVO = 60_000L

/**
 * Most dependencies are nullable with null defaults; code that needs one either returns early or
 * calls it through ?. when it is absent, so that feature is skipped. ahora supplies the clock for
 * export file names.
 */
class ProductoViewModel(
    internal val repository: ProductoRepository,
    private val sessionManager: SessionManager,
    private val presentacionesRepository: PresentacionesRepository? = null,
    private val configuracionVentasRepository: ConfiguracionVentasRepository? = null,
    private val unidadesRepository: UnidadMedidaRepository? = null,
    private val enVivo: ProductoEnVivo? = null,
    private val configuracionTicketRepository: ConfiguracionTicketRepository? = null,
    private val preferencias: PreferenciasListado? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val productoSync: ProductoSyncRepository? = null,
    private val ahora: () -> LocalDateTime,
) : BaseViewModel() {
    /**
     * Initial state comes from saved preferences; with preferencias null or a missing value it
     * falls back to the default page size, costs visible, the LIST view, "VENTA" and "NINGUNO".
     */
    private val _uiState = MutableStateFlow(
        ProductoUiState(
            pageSize       = preferencias?.tamanoPagina(ListadoPaginado.PRODUCTOS)
                ?: ListadoPaginado.PRODUCTOS.porDefecto,
            costosVisibles = preferencias?.costosProductosVisibles() ?: true,
            viewMode       = ProductosViewMode.entries.firstOrNull {
                // The saved view name must equal an enum constant name exactly; an unknown or null
                // name falls back to LIST.
                it.name == preferencias?.vistaProductos()
            } ?: ProductosViewMode.LIST,
            vistaPresentaciones = preferencias?.vistaPresentaciones()
                ?: "VENTA",
            ordenPresentaciones = preferencias?.ordenPresentaciones()
                ?: "NINGUNO",
        )
    )

    val uiState: StateFlow<ProductoUiState> = _uiState.asStateFlow()

    // Avisos transitorios: se muestran por el bus y cada campo se limpia justo después, para que
    // solo dispare una vez.
    init {
        // Without a bus no collectors start, so avisos stay in the state until a cerrarAviso
        // method clears them.
        if (uiMessageBus != null) {
            avisarAlCambiar({ it.avisoPresentacion }, { it.copy(avisoPresentacion = null) })
            avisarAlCambiar({ it.avisoDetalle }, { it.copy(avisoDetalle = null) })
            avisarAlCambiar({ it.avisoListado }, { it.copy(avisoListado = null) })
        }
    }

    /** Observa un campo de aviso del estado; cada aviso nuevo no nulo se envía al bus y se limpia. */
    private fun avisarAlCambiar(
        campo: (ProductoUiState) -> AvisoPresentacion?,
        limpiar: (ProductoUiState) -> ProductoUiState,
    ) {
        viewModelScope.launch {
            // distinctUntilChanged with filterNotNull fires once per non-null aviso; because
            // limpiar then sets the field back to null, the same aviso set again later differs
            // from that null and fires again.
            _uiState.map(campo).distinctUntilChanged().filterNotNull().collect { aviso ->
                uiMessageBus?.emit(if (aviso.exito) OverlayMessages.exitoOperacion(aviso.mensaje) else OverlayMessages.errorOperacion(aviso.mensaje))
                _uiState.update(limpiar)
            }
        }
    }

    /** Nivel de inventario activo de la sesión. */
    val nivelInventario: StateFlow<NivelInventario> = sessionManager.nivelInventario

    /** Canal de archivos exportados. */
    private val exportaciones = Channel<ArchivoProductos>(Channel.BUFFERED)

    /**
     * Each exported file goes to one collector once; with Channel.BUFFERED the send in exportar
     * suspends only when the buffer is full.
     */
    val archivoExportado: Flow<ArchivoProductos> = exportaciones.receiveAsFlow()

    /**
     * Set on the first cargarSiEsNecesario call, even when permission is denied, so later calls
     * never repeat the initial load.
     */
    private var cargaInicialEjecutada = false

    /**
     * Shared by cargar and buscarPorBarcode: each call takes the next value, and a reply is
     * applied only if the counter still equals it, so the newest list request of either kind wins.
     */
    private var listaGeneracion = 0

    /**
     * Bumped by cargarDetalle and cerrarPanel; detail replies compare against it and are dropped
     * once a newer load or a close has happened.
     */
    private var detalleGeneracion = 0

    /**
     * Same pattern for galleries: cargarFotos and cerrarPanel bump it, and only the latest gallery
     * reply is applied.
     */
    private var fotosGeneracion = 0

    /**
     * Shared by the property and cost-history requests of cargarExtras; cerrarDetalleCompleto
     * bumps it so late replies for a closed detail are ignored.
     */
    private var extrasGeneracion = 0

    /**
     * Category loads of the filter sheet; clearing the department also bumps it so an in-flight
     * category reply cannot refill the list.
     */
    private var categoriasGeneracion = 0

    /**
     * Price-history loads; cargarBitacora takes a new value, and panel changes that discard the
     * history (seleccionarPresentacion, volverPanel, abrirNuevaPresentacion, abrirFotos,
     * cerrarDetalleCompleto) bump it so late replies are dropped.
     */
    private var bitacoraGeneracion = 0

    /**
     * True while the sales configuration is loaded or loading; reset on failure so
     * cargarConfiguracionVentas can try again.
     */
    private var configuracionCargada = false

    /**
     * Idempotency key for adding a secondary barcode; reused across retries and cleared on
     * success, in abrirEditarPresentacion and whenever a new-code field changes.
     */
    private var codigoKey: String? = null

    /**
     * Idempotency key for crearPresentacion, kept across failed attempts and cleared on success or
     * when abrirNuevaPresentacion opens a fresh form.
     */
    private var crearPresentacionKey: String? = null

    /**
     * Idempotency key for crearUnidad, kept until a creation succeeds.
     */
    private var crearUnidadKey: String? = null

    /**
     * Idempotency key for adding a new gallery photo; other photo destinations send none. Cleared
     * after a successful upload.
     */
    private var fotoKey: String? = null

    /**
     * Generation of unit-of-measure loads; a reply from a superseded cargarUnidades call leaves
     * the state untouched.
     */
    private var unidadesGeneracion = 0

    /**
     * Coroutine running the live-stream loop; cancelled when another product connects or
     * desconectarEnVivo runs.
     */
    private var streamJob: Job? = null

    /**
     * Product the stream job was started for; with an active job for the same id, conectarEnVivo
     * returns without reconnecting.
     */
    private var streamProductoId: Long? = null

    /**
     * Idempotency key for product creation; kept across failed saves, cleared on success and when
     * the editor is closed.
     */
    private var nuevoProductoKey: String? = null

    /**
     * Runs the first load once per ViewModel; with PRODUCTOS_VER missing it only sets
     * permisoDenegado and no request is made.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true

        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargar(page = 0)
    }

    /**
     * Cambia el tamaño de página, lo guarda en las preferencias y vuelve a cargar la página 0,
     * salvo durante la búsqueda por código de barras.
     */
    fun cambiarPageSize(nuevo: Int) {
        // Choosing the current size is a no-op, so nothing is saved or reloaded.
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // The size is saved in a separate coroutine; the state change and the reload below do not
        // wait for it.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.PRODUCTOS, nuevo) }
        // A barcode result is a single one-row page, so page size has no effect on it.
        if (!_uiState.value.esBusquedaBarcode) cargar(page = 0)
    }

    /** True si el usuario tiene [AppPermission.PRODUCTOS_VER]. */
    val puedeVer:           Boolean
        get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_VER)

    /** True si la sesión trae el permiso [AppPermission.INVENTARIO_VER_COSTOS_UNITARIOS]. */
    val puedeVerCostos:  Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_VER_COSTOS_UNITARIOS)

    /** Exportar la lista: solo [AppRole.ADMIN]/[AppRole.GERENTE]. */
    val puedeExportar: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /** True si el usuario tiene [AppPermission.PRODUCTOS_VER_RENDIMIENTO]. */
    val puedeVerRendimiento: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_VER_RENDIMIENTO)

    /**
     * True si la sesión puede ver el historial de precios: `PRESENTACIONES_VER` y rol Admin o
     * Supervisor.
     */
    val puedeVerHistorialPrecios: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRESENTACIONES_VER) &&
            sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.SUPERVISOR)

    /** True si tiene `PRODUCTOS_EDITAR`. */
    val puedeEditarProducto: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_EDITAR)

    /** Crear productos: `PRODUCTOS_CREAR`. */
    val puedeCrearProducto: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_CREAR)

    /** Dar de baja un producto (borrado lógico): `PRODUCTOS_ELIMINAR`. */
    val puedeDarDeBaja: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_ELIMINAR)

    /** Borrado físico de un producto (irreversible): `PUEDE_ELIMINAR_FISICO_PRODUCTO`. */
    val puedeEliminarFisico: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_ELIMINAR_FISICO_PRODUCTO)

    /** Cambiar las fotos de un producto: `PRODUCTOS_EDITAR`. */
    val puedeEditarFotos: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_EDITAR)

    /**
     * Editar la existencia a mano: `INVENTARIO_AJUSTAR` y que el nivel de inventario activo permita
     * la existencia a mano.
     */
    val puedeEditarExistencia: Boolean
        get() = sessionManager.hasPermission(AppPermission.INVENTARIO_AJUSTAR) &&
            nivelInventario.value.permiteExistenciaAMano

    /**
     * Editar **y** crear presentaciones (el formulario único): `PRESENTACIONES_EDITAR` y rol Admin o
     * Almacenista. El borrado va aparte (ver [puedeDesactivarPresentaciones] /
     * [puedeEliminarPresentaciones]).
     */
    val puedeEditarPresentaciones: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRESENTACIONES_EDITAR) &&
            sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.ALMACENISTA)

    /**
     * Desactivar (dar de baja): `PRESENTACIONES_ELIMINAR` y rol Admin o Almacenista. Separado de
     * [puedeEliminarPresentaciones], que es solo del Admin.
     */
    val puedeDesactivarPresentaciones: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRESENTACIONES_ELIMINAR) &&
            sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.ALMACENISTA)

    /** Borrar físico: solo Admin. */
    val puedeEliminarPresentaciones: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRESENTACIONES_ELIMINAR) &&
            sessionManager.hasAnyRole(AppRole.ADMIN)

    /** Crear presentaciones: cualquiera con `PRESENTACIONES_CREAR`, sea cual sea su rol. */
    val puedeCrearPresentaciones: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRESENTACIONES_CREAR)

    /**
     * Crear presentación **desde inventario, suelta**: [puedeCrearPresentaciones] + rol Admin o
     * Almacenista.
     */
    val puedeCrearPresentacionInventario: Boolean
        get() = puedeCrearPresentaciones &&
            sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.ALMACENISTA)

    /**
     * Crear la **unidad** que trae una presentación: `PUEDE_CREAR_UNIDAD_MEDIDA` + rol Admin, Gerente o
     * Almacenista.
     */
    val puedeCrearUnidad: Boolean
        get() = sessionManager.hasPermission(AppPermission.PUEDE_CREAR_UNIDAD_MEDIDA)
            && sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE, AppRole.ALMACENISTA)

    /**
     * Quitar un código de barras de una presentación existente: `PRESENTACIONES_ELIMINAR` + rol
     * Admin o Almacenista.
     */
    val puedeQuitarCodigos: Boolean
        get() = sessionManager.hasPermission(AppPermission.PRESENTACIONES_ELIMINAR) &&
            sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.ALMACENISTA)

    /**
     * The mode applies at once; its name is saved separately, and the initial state reads it back
     * by that name.
     */
    fun setViewMode(mode: ProductosViewMode) {
        _uiState.update { it.copy(viewMode = mode) }
        viewModelScope.launch { preferencias?.guardarVistaProductos(mode.name) }
    }

    fun toggleCostosVisibles() {
        // The new value is computed before the update so the same Boolean goes to both the state
        // and preferences.
        val nuevo = !_uiState.value.costosVisibles
        _uiState.update { it.copy(costosVisibles = nuevo) }
        viewModelScope.launch { preferencias?.guardarCostosProductosVisibles(nuevo) }
    }

    /**
     * Typing only edits the text and hides the short-text warning; nothing is searched until
     * buscar runs.
     */
    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto, avisoBusqueda = null) }
    }

    fun cerrarAvisoBusqueda() {
        _uiState.update { it.copy(avisoBusqueda = null) }
    }

    fun buscar() {
        // Trims and collapses whitespace runs, e.g. "  leche   entera " becomes "leche entera".
        val texto = _uiState.value.busqueda.trim().replace(Regex("\\s+"), " ")
        if (texto.isEmpty()) return
        // A single character such as "a" shows avisoBusqueda instead of searching; an empty text
        // returns silently.
        if (texto.length < 2) {
            _uiState.update {
                it.copy(avisoBusqueda = "El texto de búsqueda es muy corto para encontrar coincidencias")
            }
            return
        }
        _uiState.update {
            // Al entrar a una búsqueda se guardan los filtros y la página vigentes
            val entrando = it.busquedaAplicada.isEmpty()
            // While a search is active filtros are emptied; a second search inside the first keeps
            // the filters and page saved on entry, so limpiarBusqueda returns to the pre-search
            // view.
            it.copy(
                busqueda = texto,
                busquedaAplicada = texto,
                avisoBusqueda = null,
                filtros = if (entrando) ProductoFiltros() else it.filtros,
                filtrosAntesDeBuscar = if (entrando) it.filtros else it.filtrosAntesDeBuscar,
                paginaAntesDeBuscar = if (entrando) it.page.number else it.paginaAntesDeBuscar,
            )
        }
        // Digit-only codes go to the barcode lookup; any other text loads page 0 of the listing.
        if (PATRON_CODIGO_BARRAS.matches(texto)) buscarPorBarcode(texto) else cargar(0)
    }

    /**
     * Scanned codes skip the length and digit checks of buscar and always go to the barcode
     * lookup, even when they contain other characters.
     */
    fun buscarCodigoEscaneado(codigo: String) {
        val limpio = codigo.trim()
        if (limpio.isEmpty()) return
        _uiState.update {
            val entrando = it.busquedaAplicada.isEmpty()
            it.copy(
                busqueda = limpio,
                busquedaAplicada = limpio,
                avisoBusqueda = null,
                filtros = if (entrando) ProductoFiltros() else it.filtros,
                filtrosAntesDeBuscar = if (entrando) it.filtros else it.filtrosAntesDeBuscar,
                paginaAntesDeBuscar = if (entrando) it.page.number else it.paginaAntesDeBuscar,
            )
        }
        buscarPorBarcode(limpio)
    }

    /**
     * Clears the search box and, if a search was applied, restores the saved filters and page.
     */
    fun limpiarBusqueda() {
        val s = _uiState.value
        // Text typed but never applied: clear the box without reloading.
        if (s.busquedaAplicada.isEmpty()) {
            _uiState.update { it.copy(busqueda = "", avisoBusqueda = null) }
            return
        }
        // Sale de la búsqueda y restaura los filtros y la página previos
        _uiState.update {
            it.copy(
                busqueda = "",
                busquedaAplicada = "",
                busquedaSinResultados = false,
                avisoBusqueda = null,
                filtros = it.filtrosAntesDeBuscar ?: it.filtros,
                filtrosAntesDeBuscar = null,
            )
        }
        // Reloads the page number saved when the search began, e.g. leaving a search started from
        // page 3 loads page 3 again.
        cargar(s.paginaAntesDeBuscar)
    }

    /**
     * Looks up one product by barcode; a hit becomes the whole list, while an unknown code or most
     * errors fall back to the text listing.
     */
    private fun buscarPorBarcode(codigo: String) {
        // Shares listaGeneracion with cargar, so any later cargar or lookup invalidates this
        // ticket.
        listaGeneracion++
        val ticket = listaGeneracion
        // Stored as listaConsulta, e.g. "barras:12345678", so manejarErrorLista can tell whether
        // an error belongs to the rows on screen.
        val consulta = "barras:$codigo"
        // isLoading is cleared by aplicarListado, by the cargar fallback or by
        // aplicarErrorListado; with a stale ticket the newer request is the one that clears it.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            mostrarCargando = false,
            operacion = "productoPorBarras",
            onSuccess = { respuesta ->
                if (ticket == listaGeneracion) aplicarListado(consulta, respuesta)
            },
            onError = { error ->
                if (ticket == listaGeneracion) aplicarErrorListado(consulta, error)
            },
        ) { repository.buscarCatalogoPorCodigoBarras(codigo) }
    }

    /**
     * Opens the sheet with the applied filters copied into the draft, so closing without applying
     * discards the edits.
     */
    fun abrirFiltro() {
        _uiState.update { it.copy(mostrarFiltro = true, filtroDraft = it.filtros) }
        val s = _uiState.value
        // Departments and categories load lazily: only when not yet loaded, and categories only if
        // a department is applied.
        if (s.departamentos.isEmpty()) cargarDepartamentos()
        s.filtros.departamento?.let {
            if (s.categorias.isEmpty()) cargarCategorias(it.id)
        }
    }

    fun cerrarFiltro() {
        _uiState.update { it.copy(mostrarFiltro = false) }
    }

    fun updateFiltroDraft(draft: ProductoFiltros) {
        _uiState.update { it.copy(filtroDraft = draft) }
    }

    /** Selección visual de departamento en el sheet de filtros (sin disparar carga de productos). */
    fun seleccionarDepartamentoEnFiltro(depto: DepartamentoFiltroResponse?) {
        // Changing the department drops the draft category, as it was chosen under the previous
        // department.
        _uiState.update {
            it.copy(
                filtroDraft = it.filtroDraft.copy(
                    departamento = depto,
                    categoria = null
                )
            )
        }
        // With a department, cargarCategorias bumps the generation itself; the null branch bumps
        // it here.
        if (depto != null) {
            cargarCategorias(depto.id)
        } else {
            // Resetear también el estado derivado; si no, la UI muestra categorías viejas.
            categoriasGeneracion++
            _uiState.update {
                it.copy(
                    categorias = emptyList(),
                    isCargandoCategorias = false,
                    categoriasError = null
                )
            }
        }
    }

    /** Carga la lista de departamentos para el filtro, ordenada. */
    fun cargarDepartamentos() {
        // A load in progress blocks another one, so reopening the sheet does not start parallel
        // requests.
        if (_uiState.value.isCargandoDepartamentos) return
        _uiState.update {
            it.copy(
                isCargandoDepartamentos = true,
                departamentosError = null
            )
        }
        ejecutarOperacion(
            // Sin indicador de carga global: el estado de carga vive en el propio filtro.
            mostrarCargando = false,
            operacionKey = "departamentosFiltro",
            bloqueRepositorio = { repository.listarDepartamentos() },
            onExito = { lista ->
                _uiState.update {
                    // Sorted by nombre with the default String order, which is case-sensitive.
                    it.copy(
                        departamentos = lista.sortedBy { depto -> depto.nombre }
                    )
                }
            },
            onErrorExpected = { e ->
                _uiState.update {
                    it.copy(
                        departamentosError = e.mensaje.ifBlank { "No se pudieron cargar los departamentos" }
                    )
                }
            },
            onFinish = {
                _uiState.update {
                    it.copy(
                        isCargandoDepartamentos = false
                    )
                }
            }
        )
    }

    /** Carga las categorías de un departamento; solo la última carga pedida actualiza el estado. */
    fun cargarCategorias(departamentoId: Long) {
        // Each call takes a new generation; replies for an earlier department are ignored in all
        // three handlers.
        val generacion = ++categoriasGeneracion
        // Emptied right away so the previous department's categories do not show while the new
        // ones load.
        _uiState.update {
            it.copy(
                categorias = emptyList(),
                isCargandoCategorias = true,
                categoriasError = null
            )
        }
        ejecutarOperacion(
            mostrarCargando = false,
            operacionKey = "categoriasFiltro",
            bloqueRepositorio = { repository.listarCategoriasPorDepartamento(departamentoId) },
            onExito = { lista ->
                if (generacion == categoriasGeneracion) {
                    _uiState.update {
                        it.copy(
                            categorias = lista
                        )
                    }
                }
            },
            onErrorExpected = { e ->
                if (generacion == categoriasGeneracion) {
                    _uiState.update {
                        it.copy(
                            categoriasError = e.mensaje.ifBlank { "No se pudieron cargar las categorías" }
                        )
                    }
                }
            },
            onFinish = {
                if (generacion == categoriasGeneracion) {
                    _uiState.update {
                        it.copy(
                            isCargandoCategorias = false
                        )
                    }
                }
            }
        )
    }

    /**
     * Aplica el borrador del sheet (`filtroDraft`) como filtro real, cierra el sheet y recarga productos desde el inicio.
     */
    fun aplicarFiltro() {
        _uiState.update {
            it.copy(
                filtros = it.filtroDraft,
                mostrarFiltro = false
            )
        }
        recargarDesdeInicio()
    }

    /**
     * Resetea los filtros (borrador y aplicados) a su estado vacío, cierra el sheet y recarga.
     */
    fun limpiarFiltros() {
        _uiState.update {
            it.copy(
                filtroDraft = ProductoFiltros(),
                filtros = ProductoFiltros(),
                mostrarFiltro = false
            )
        }
        recargarDesdeInicio()
    }

    /**
     * Removes one applied filter and reloads; the search filter is handled by limpiarBusqueda,
     * which also restores the pre-search filters.
     */
    fun quitarFiltro(campo: ProductoFiltroCampo) {
        if (campo == ProductoFiltroCampo.BUSQUEDA) {
            limpiarBusqueda()
            return
        }
        _uiState.update { estado ->
            estado.copy(
                filtros = when (campo) {
                    ProductoFiltroCampo.ESTADO -> estado.filtros.copy(estado = null)
                    // Quitar el departamento también quita la categoría.
                    ProductoFiltroCampo.DEPARTAMENTO -> estado.filtros.copy(departamento = null, categoria = null)
                    ProductoFiltroCampo.CATEGORIA -> estado.filtros.copy(categoria = null)
                    ProductoFiltroCampo.STOCK -> estado.filtros.copy(stock = ProductoStockFiltro.TODOS)
                    ProductoFiltroCampo.NUEVOS -> estado.filtros.copy(soloNuevos = false)
                    // Not reached because of the early return above; the branch keeps the when
                    // complete.
                    ProductoFiltroCampo.BUSQUEDA -> estado.filtros
                },
            )
        }
        recargarDesdeInicio()
    }

    /** Reinicia el estado de la lista y carga la primera página. */
    private fun recargarDesdeInicio() {
        // Clears page0Vacia first so the empty-list state does not linger until the new page
        // arrives.
        _uiState.update { it.copy(page0Vacia = false) }
        cargar(page = 0)
    }

    fun cargarPagina(page: Int) {
        // Negative pages are ignored, as is paging a barcode result, which has a single page.
        if (page < 0 || _uiState.value.esBusquedaBarcode) return
        cargar(page)
    }

    /** Recarga la página actual o repite la búsqueda por código de barras. */
    fun refresh() {
        // Reads the state once; if a list load is already running the refresh is dropped.
        val s = _uiState.value
        if (!puedeVer || s.isLoading) return
        // A barcode result is refreshed by repeating the lookup with busquedaAplicada; otherwise
        // the current page number is reloaded.
        if (s.esBusquedaBarcode) buscarPorBarcode(s.busquedaAplicada) else cargar(s.page.number)
    }

    /**
     * Loads one page with the current filters; the query and page size are read from the state at
     * call time, before any reply.
     */
    private fun cargar(page: Int) {
        val generacion = ++listaGeneracion
        val s = _uiState.value
        val filtro = s.consulta()
        // Fingerprint of the request, e.g. "$filtro|20" for page size 20; stored on success and
        // compared in manejarErrorLista.
        val consulta = "$filtro|${s.pageSize}"
        // The flag is cleared in alTerminar only for the current generation, so an old reply
        // cannot hide the spinner of a newer load.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            operacion = "listarProductos",
            accion = { repository.listarPaginado(filtro, page, s.pageSize) },
            alTerminar = { if (generacion == listaGeneracion) _uiState.update { it.copy(isLoading = false) } },
            onExito = { pagina -> if (generacion == listaGeneracion) {
                // page0Vacia is true only for an empty first page; an empty page 3 leaves it
                // false.
                _uiState.update {
                    it.copy(
                        listaConsulta = consulta,
                        page = pagina,
                        page0Vacia = pagina.content.isEmpty() && pagina.number == 0,
                        esBusquedaBarcode = false,
                        error = null,
                        permisoDenegado = false,
                    )
                }
            } },
            onError = { e -> if (generacion == listaGeneracion) manejarErrorLista(e, consulta) },
        )
    }

    /** Resultado del código de barras: la fila encontrada es la única página del listado. */
    private fun aplicarListado(consulta: String, fila: ProductoListadoUiResponse?) {
        // Sin fila (código desconocido) se busca el texto en el listado.
        if (fila == null) return cargar(0)
        // Builds a one-row page with totalElements 1, totalPages 1 and size 1.
        _uiState.update {
            it.copy(
                page = PageResponse(content = listOf(fila), totalElements = 1, totalPages = 1, size = 1, empty = false),
                listaConsulta = consulta,
                isLoading = false,
                esBusquedaBarcode = true,
                error = null,
            )
        }
    }

    /** Error del código de barras: el límite del plan va al manejo del listado; otro error busca el texto. */
    private fun aplicarErrorListado(consulta: String, e: BackendException) {
        // The plan limit opens the dialog and keeps the listing; any other error retries as a text
        // search through cargar(0).
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            manejarErrorLista(e, consulta)
            // buscarPorBarcode set isLoading true and its handlers have no finish step, so this
            // path clears it here.
            _uiState.update { it.copy(isLoading = false) }
        } else {
            cargar(0)
        }
    }

    /**
     * Error policy for the list: plan limit opens a dialog, 403 marks permisoDenegado, anything
     * else sets error text.
     */
    private fun manejarErrorLista(e: BackendException, consulta: String) {
        when {
            e.codigo == "PLAN_LIMIT_EXCEEDED" -> mostrarDialogError(e)
            e.statusCode == 403 -> _uiState.update {
                it.copy(permisoDenegado = true)
            }
            else -> {
                val mensaje = e.mensaje.ifBlank { "No se pudo cargar la información." }
                _uiState.update {
                    // Same query as the rows on screen: keep them and show the error. Different
                    // query: clear the page so rows of an older query are not shown under new
                    // filters.
                    if (it.listaConsulta == consulta) {
                        it.copy(error = mensaje)
                    } else {
                        it.copy(page = PageResponse(), listaConsulta = null,
                            esBusquedaBarcode = false, error = mensaje)
                    }
                }
            }
        }
    }

    /**
     * Requests the export with the current query; the bytes leave through the exportaciones
     * channel with a time-stamped name.
     */
    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        // Ignored while an export is running or without the Admin or Gerente role.
        if (s.isExportando || !puedeExportar) return
        _uiState.update { it.copy(isExportando = true, exportAviso = null) }
        // Set once the file is sent; alTerminar then skips the reset, and isExportando stays true
        // until archivoGuardado runs after the UI saves the file.
        var entregado = false
        // Name pattern is export_productos_yyyyMMdd_HHmmss plus .pdf or .xlsx: month.ordinal + 1
        // turns the zero-based ordinal into 1 to 12, and dosDigitos pads so 7 becomes "07" while
        // 12 stays "12".
        ejecutarOperacion(
            false,
            operacion = "exportarProductos",
            accion = { repository.exportar(formato.name, s.consulta()) },
            alTerminar = { if (!entregado) _uiState.update { it.copy(isExportando = false) } },
            onExito = { bytes ->
                fun Int.dosDigitos(): String = toString().padStart(2, '0')
                val t = ahora()
                val sello = "${t.year}${(t.month.ordinal + 1).dosDigitos()}${t.day.dosDigitos()}" +
                    "_${t.hour.dosDigitos()}${t.minute.dosDigitos()}${t.second.dosDigitos()}"
                val ext = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
                exportaciones.send(ArchivoProductos(bytes, "export_productos_$sello.$ext", formato))
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update { it.copy(exportAviso = AvisoArchivo.Error("Error al exportar: ${e.mensaje}")) }
            },
        )
    }

    /**
     * Called after the UI stores the file: an error wins over a name, and both null only clears
     * the notice.
     */
    fun archivoGuardado(nombre: String?, error: String? = null) {
        _uiState.update {
            it.copy(isExportando = false, exportAviso = when {
                error != null -> AvisoArchivo.Error(error)
                nombre != null -> AvisoArchivo.Listo(nombre)
                else -> null
            })
        }
    }

    fun cerrarAvisoExportacion() {
        _uiState.update {
            it.copy(
                exportAviso = null,
            )
        }
    }

    /**
     * Opening a product starts its detail, photos and live stream together; selecting the open
     * product again does nothing.
     */
    fun seleccionar(id: Long) {
        if (_uiState.value.selectedId == id) return
        _uiState.update {
            it.copy(
                selectedId = id,
            )
        }
        // conservar = false drops any shown detail so data of another product is not displayed
        // while loading.
        cargarDetalle(id, conservar = false)
        cargarFotos(id)
        conectarEnVivo(id)
    }

    /**
     * Closes the side panel: the stream stops and the detail and photo generations advance, so
     * replies still in flight are discarded.
     */
    fun cerrarPanel() {
        desconectarEnVivo()
        detalleGeneracion++
        fotosGeneracion++
        _uiState.update {
            it.copy(
                selectedId = null,
                detalle = null,
                isDetalleLoading = false,
                detalleError = null,
            )
        }
    }

    /** Refresca detalle, fotos y, si el detalle completo está cargado, los extras del producto abierto. */
    fun refreshDetalle() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        // No second detail request while one is running; photos still reload.
        if (!s.isDetalleLoading) cargarDetalle(id, conservar = true)
        cargarFotos(id)
        // Extras, and history on its panel, reload only when the full detail view is open for this
        // same product.
        if (s.detalleCompletoId == id) {
            cargarExtras(id)
            if (s.panelDetalle == ProductoDetallePanel.HISTORIAL_PRECIOS) {
                cargarBitacora()
            }
        }
    }

    /**
     * Fetches one product's detail; conservar keeps the shown detail during a refresh only if it
     * is of the same product.
     */
    private fun cargarDetalle(id: Long, conservar: Boolean) {
        val gen = ++detalleGeneracion
        _uiState.update {
            // Solo conservamos el detalle previo si es del MISMO producto;
            // de otro producto lo descartamos.
            val preservado = if (conservar) {
                it.detalle?.takeIf { d -> d.producto.id == id }
            } else null
            // Example: refreshing product 7 keeps detail 7 visible; with conservar false, or a
            // detail of product 9 on screen, detalle becomes null.
            it.copy(isDetalleLoading = true, detalle = preservado, detalleError = null)
        }
        // A plan-limit error opens the dialog even for a stale request; the error text is written
        // only for the current generation.
        ejecutarOperacion(
            mostrarCarga = false,
            operacion = "detalleProducto",
            inferirModulo = false,
            accion = { repository.obtenerPorId(id) },
            aplicar = { domain ->
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(
                            detalle = domain,
                            isDetalleLoading = false,
                            detalleError = null,
                        )
                    }
                }
            },
            alErrorBackend = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                if (gen == detalleGeneracion) {
                    _uiState.update {
                        it.copy(detalleError = error.mensaje.ifBlank { "Error al refrescar el producto" })
                    }
                }
            },
            alFinalizar = {
                if (gen == detalleGeneracion) {
                    _uiState.update { it.copy(isDetalleLoading = false) }
                }
            },
        )
    }

    /** Carga la galería de fotos del producto. */
    private fun cargarFotos(id: Long) {
        // Each call takes a new photo generation so only the latest gallery reply is kept.
        val gen = ++fotosGeneracion
        // The list is emptied only when switching products; refreshing the same product keeps its
        // photos until the new list arrives.
        if (_uiState.value.fotosProductoId != id) {
            _uiState.update {
                it.copy(
                    fotos = emptyList(),
                    fotosProductoId = id,
                )
            }
        }
        // Backend errors are ignored, leaving the photos already shown.
        ejecutarOperacion(
            mostrarCarga = false,
            operacion = "galeriaProducto",
            inferirModulo = false,
            accion = { repository.listarImagenes(id) },
            aplicar = { fotos ->
                if (gen == fotosGeneracion) {
                    _uiState.update { it.copy(fotos = fotos) }
                }
            },
            alErrorBackend = { },
        )
    }

    /**
     * Conecta el stream en vivo para [id]. Si ya está conectado para ese
     * id, no hace nada.
     */
    private fun conectarEnVivo(id: Long) {
        // Without a stream repository there are no live updates and the call ends here.
        val stream = enVivo ?: return
        // Same product with a running job: the existing connection is kept.
        if (streamProductoId == id && streamJob?.isActive == true) return
        // One stream at a time: the previous product's job is cancelled before a new one starts.
        streamJob?.cancel()
        streamProductoId = id
        streamJob = viewModelScope.launch {
            // espera is the next backoff wait and primera marks the first connection, whose
            // Conectado needs no catch-up reload.
            var espera = ESPERA_INICIAL_EN_VIVO
            var primera = true
            // Mientras el producto siga seleccionado, el stream se reconecta al
            // terminar: con backoff (5 s, doblando hasta 60 s) o en 1 s si el
            // propio stream pidió una recarga.
            while (_uiState.value.selectedId == id) {
                // Per pass: reintentar turns false on an Error only if the product is no longer
                // selected; inmediata is set by Cerrado.
                var reintentar = true
                var inmediata = false
                // collect returns when the flow from escuchar completes; the code after it then
                // decides whether to reconnect.
                stream.escuchar(id).collect { ev ->
                    when (ev) {
                        is EventoProductoEnVivo.Conectado -> {
                            run {
                                // A successful connection resets the backoff, so the next drop
                                // waits 5 s again instead of the doubled value.
                                espera = ESPERA_INICIAL_EN_VIVO
                                // Tras una reconexión, recupera lo que cambió sin canal.
                                if (!primera) cargarDetalle(id, true)
                            }
                            _uiState.update { it.copy(enVivo = true) }
                        }
                        is EventoProductoEnVivo.Actualizado -> aplicarEnVivo(ev.detalle)
                        is EventoProductoEnVivo.Error -> {
                            _uiState.update { it.copy(enVivo = false) }
                            // An Error stops reconnection only if the selection moved away;
                            // otherwise the loop retries after the wait.
                            reintentar = _uiState.value.selectedId == id
                        }
                        is EventoProductoEnVivo.Cerrado -> inmediata = true
                        else -> Unit
                    }
                }
                // From the second pass on, each Conectado calls cargarDetalle with conservar to
                // catch up on changes missed while disconnected.
                primera = false
                _uiState.update { it.copy(enVivo = false) }
                // Leaving the loop ends the job; the while condition also stops it once another
                // product is selected.
                if (!reintentar) break
                delay(if (inmediata) 1_000L else espera)
                // A Cerrado end waits 1 s and leaves espera as it was; any other end doubles
                // espera after waiting, up to the cap.
                if (!inmediata) espera = (espera * 2).coerceAtMost(ESPERA_MAXIMA_EN_VIVO)
            }
        }
    }

    /**
     * Stops the stream and forgets its product, so the next conectarEnVivo always starts a new
     * job.
     */
    private fun desconectarEnVivo() {
        streamJob?.cancel()
        streamJob = null
        streamProductoId = null
        _uiState.update { it.copy(enVivo = false) }
    }

    /** Aplica un snapshot del servidor al gestor abierto (realtime), SIN tocar la foto si no cambió. */
    private fun aplicarEnVivo(nuevo: ProductoDetailCompleteFull) {
        val id = nuevo.producto.id
        // Set inside update; MutableStateFlow.update may rerun its lambda under contention, so the
        // value comes from the attempt that was stored.
        var cambioFoto = false
        _uiState.update { s ->
            if (s.selectedId != id || s.detalle == nuevo) return@update s
            // Si solo cambió metadata, refrescar SIN re-descargar la imagen (evita flicker).
            cambioFoto = s.detalle?.urlImagenFull != nuevo.urlImagenFull
            s.copy(
                detalle = nuevo,
                detalleError = null
            )
        }
        // Photos reload only when urlImagenFull differs; a snapshot for an unselected product, or
        // equal to the current detail, changes nothing.
        if (cambioFoto) cargarFotos(id)
    }

    /** Abre el detalle completo del producto seleccionado. */
    fun abrirDetalleCompleto() {
        // Needs a selected product; the full view opens on the RENDIMIENTO panel with no
        // presentation chosen and the manager closed.
        val id = _uiState.value.selectedId ?: return
        _uiState.update {
            it.copy(
                detalleCompletoId = id,
                panelDetalle = ProductoDetallePanel.RENDIMIENTO,
                presentacionId = null,
                bitacora = emptyList(),
                gestorAbierto = false
            )
        }
        // Properties, cost history and the once-loaded sales configuration start alongside any
        // detail load.
        cargarExtras(id); cargarConfiguracionVentas()
        // Sin detalle ni carga en curso → carga completa.
        if (_uiState.value.detalleActual == null && !_uiState.value.isDetalleLoading) {
            cargarDetalle(id, false)
        }
    }

    /** Abre directo el detalle completo de un producto. */
    fun abrirDirecto(id: Long) {
        // Already open for this id: nothing to do.
        if (_uiState.value.detalleCompletoId == id) return
        // seleccionar must run first: it sets selectedId, which abrirDetalleCompleto reads, and
        // when it starts a detail load isDetalleLoading is already true, so no second detail
        // request starts.
        seleccionar(id)
        abrirDetalleCompleto()
    }

    /** Selecciona una presentación y abre su panel. */
    fun seleccionarPresentacion(id: Long) {
        // Blocked while a presentation save is running so the form is not swapped mid-save.
        if (_uiState.value.guardandoPresentacion) return
        // Invalidates any history load for the previous presentation before the list is cleared.
        bitacoraGeneracion++
        _uiState.update {
            it.copy(panelDetalle = ProductoDetallePanel.PRESENTACION,
                presentacionId = id, bitacora = emptyList(), isBitacoraLoading = false,
                presentacionForm = null, gestorAbierto = false)
        }
    }

    fun abrirHistorialPrecios() {
        // History needs a selected presentation; without one the panel stays as it is.
        if (_uiState.value.presentacionId == null) return
        _uiState.update { it.copy(panelDetalle = ProductoDetallePanel.HISTORIAL_PRECIOS) }
        cargarBitacora()
    }

    /** Abre el editor de precio de reventa de la presentación seleccionada. */
    fun abrirPrecioReventa() {
        if (_uiState.value.presentacionId == null) return
        _uiState.update { it.copy(panelDetalle = ProductoDetallePanel.PRECIO_REVENTA) }
    }

    /** Regresa del panel actual al anterior. */
    fun volverPanel() {
        val st = _uiState.value
        // No navigation while a presentation is being saved.
        if (st.guardandoPresentacion) return
        // Con un gestor abierto, volver solo lo cierra.
        if (st.gestorAbierto) {
            cerrarGestor()
            return
        }
        // Every branch below discards the history, so a pending history reply is invalidated
        // first.
        bitacoraGeneracion++
        _uiState.update {
            // Back map: FOTOS and NUEVA_PRESENTACION go to RENDIMIENTO; history, resale price and
            // edit return to PRESENTACION keeping presentacionId; any other panel, PRESENTACION
            // included, goes to RENDIMIENTO and clears the presentation.
            when (it.panelDetalle) {
                ProductoDetallePanel.FOTOS ->
                    it.copy(panelDetalle = ProductoDetallePanel.RENDIMIENTO)
                ProductoDetallePanel.NUEVA_PRESENTACION ->
                    it.copy(panelDetalle = ProductoDetallePanel.RENDIMIENTO,
                        presentacionId = null, bitacora = emptyList(), presentacionFormError = null)
                ProductoDetallePanel.HISTORIAL_PRECIOS,
                ProductoDetallePanel.PRECIO_REVENTA,
                ProductoDetallePanel.EDITAR_PRESENTACION ->
                    it.copy(panelDetalle = ProductoDetallePanel.PRESENTACION,
                        isBitacoraLoading = false, bitacora = emptyList(), presentacionFormError = null)
                else -> it.copy(panelDetalle = ProductoDetallePanel.RENDIMIENTO,
                    presentacionId = null, isBitacoraLoading = false, gestorAbierto = false)
            }
        }
    }

    // Abre un diálogo del producto solo si el usuario tiene el permiso que le corresponde.
    fun abrirDialogoProducto(dialogo: DialogoProducto) {
        // COSTO_REFERENCIA needs both edit and cost rights; dialogs not listed fall back to
        // puedeEditarProducto.
        val ok = when (dialogo) {
            DialogoProducto.EXISTENCIA -> puedeEditarExistencia
            DialogoProducto.COSTO_REFERENCIA -> puedeEditarProducto && puedeVerCostos
            DialogoProducto.DAR_DE_BAJA -> puedeDarDeBaja
            DialogoProducto.ELIMINAR_FISICO -> puedeEliminarFisico
            DialogoProducto.DESACTIVAR_PRESENTACION -> puedeDesactivarPresentaciones
            DialogoProducto.REACTIVAR_PRESENTACION -> puedeEditarPresentaciones
            DialogoProducto.ELIMINAR_PRESENTACION -> puedeEliminarPresentaciones
            else -> puedeEditarProducto
        }
        // Without permission or without a loaded detail the call is silently ignored; opening
        // clears any earlier dialog error and detail notice.
        if (ok && _uiState.value.detalleActual != null) {
            _uiState.update { it.copy(dialogoProducto = dialogo, dialogoError = null, avisoDetalle = null) }
        }
    }

    // Diálogos de acción de presentación (desactivar / eliminar / reactivar) que
    // se abren desde una fila.
    fun abrirAccionPresentacion(dialogo: DialogoProducto, presentacionId: Long) {
        // Ignored while a dialog save runs, so the target presentation cannot change mid-request.
        if (_uiState.value.guardandoDialogo) return
        // The target id is stored before the dialog opens because confirmarAccionPresentacion
        // reads it back from the state.
        _uiState.update { it.copy(presentacionAccionId = presentacionId) }
        abrirDialogoProducto(dialogo)
    }

    fun confirmarAccionPresentacion() {
        val estado = _uiState.value
        // Needs the full detail, a target presentation and the presentations repository; missing
        // any of them makes confirming a no-op.
        val productoId = estado.detalleCompletoId ?: return
        val presentacionId = estado.presentacionAccionId ?: return
        val repo = presentacionesRepository ?: return
        when (estado.dialogoProducto) {
            DialogoProducto.DESACTIVAR_PRESENTACION ->
                guardarDialogo("desactivarPresentacion", "No se pudo desactivar la presentación.") {
                    repo.desactivar(productoId, presentacionId)
                    "Presentación desactivada correctamente."
                }
            DialogoProducto.REACTIVAR_PRESENTACION ->
                guardarDialogo("reactivarPresentacion", "No se pudo reactivar la presentación.") {
                    repo.reactivar(productoId, presentacionId)
                    "Presentación reactivada correctamente."
                }
            DialogoProducto.ELIMINAR_PRESENTACION ->
                guardarDialogo("eliminarPresentacion", "No se pudo eliminar la presentación.") {
                    repo.eliminarFisica(productoId, presentacionId)
                    // Runs only after eliminarFisica returns, moving off the deleted
                    // presentation's panel to RENDIMIENTO before the success handler refreshes the
                    // detail.
                    _uiState.value = _uiState.value.copy(presentacionId = null, panelDetalle = ProductoDetallePanel.RENDIMIENTO)
                    "Presentación eliminada correctamente."
                }
            else -> Unit
        }
    }

    fun cerrarDialogoProducto() {
        // A dialog cannot be dismissed while its save runs.
        if (_uiState.value.guardandoDialogo) return
        _uiState.update {
            it.copy(dialogoProducto = null, dialogoError = null)
        }
    }

    fun guardarNotaInterna(nota: String) {
        // Needs a loaded detail; the trimmed note is sent, and an empty note yields the removal
        // message.
        val producto = _uiState.value.detalleActual?.producto ?: return
        val notaNormalizada = nota.trim()
        guardarDialogo("notaInterna", "No se pudo actualizar la nota interna.") {
            repository.actualizarNotaInterna(producto.id, notaNormalizada)
            if (notaNormalizada.isEmpty()) "Nota interna eliminada." else "Nota interna actualizada."
        }
    }

    fun cambiarBloqueoVenta(motivo: String) {
        val producto = _uiState.value.detalleActual?.producto ?: return
        // Toggles the current flag: a blocked product gets unblocked and an unblocked one blocked.
        val nuevoEstado = !producto.ventaBloqueada
        val motivoNormalizado = motivo.trim()
        // A reason is required only when blocking; unblocking sends null as the reason.
        if (nuevoEstado && motivoNormalizado.isEmpty()) {
            // The warning goes into the list-level error field, not dialogoError, and the dialog
            // stays open.
            _uiState.update { it.copy(error = "Indique por qué se bloquea la venta") }
            return
        }
        guardarDialogo("bloqueoVenta", "No se pudo cambiar el bloqueo de venta.") {
            repository.actualizarBloqueoVenta(
                producto.id,
                nuevoEstado,
                if (nuevoEstado) motivoNormalizado else null,
            )
            if (nuevoEstado) "Venta bloqueada." else "Venta desbloqueada."
        }
    }

    fun guardarCostoReferencia(texto: String) {
        val producto = _uiState.value.detalleActual?.producto ?: return
        // A null from cantidadONull stops the save and sets the list-level error instead.
        val costo = texto.cantidadONull()
        if (costo == null) {
            _uiState.update { it.copy(error = "Ingresa un valor numérico válido") }
            return
        }
        guardarDialogo("costoReferencia", "No se pudo actualizar el costo de referencia.") {
            repository.actualizarCostoReferencia(producto.id, costo)
            "El precio de costo de referencia se actualizó correctamente."
        }
    }

    /**
     * Guarda la existencia del producto y, si cambió y el usuario puede ver costos, un nuevo
     * costo de referencia.
     */
    fun guardarExistencia(existenciaTexto: String, costoTexto: String, observacion: String) {
        // Needs a loaded detail with a product; both texts go through cantidadONull.
        val detalle = _uiState.value.detalleActual ?: return
        val producto = detalle.producto ?: return
        val existencia = existenciaTexto.cantidadONull()
        val costo = costoTexto.cantidadONull()
        // The quantity is mandatory; a blank cost is allowed and means no cost change, but a
        // non-blank cost that parses to null is rejected.
        if (existencia == null || (costoTexto.isNotBlank() && costo == null)) {
            _uiState.update {
                it.copy(error = if (existencia == null) "Escribí un número mayor o igual a cero"
                    else "Ingresa un valor numérico válido")
            }
            return
        }
        // Un operador sin permiso de costos no puede cambiarlo: se ignora aunque haya tecleado algo.
        val costoACambiar = if (costo != null && puedeVerCostos &&
            costo.sinCeros() != (producto.precioCosto?.sinCeros())) costo else null
        // costoACambiar is non-null only when the typed cost differs from precioCosto after
        // sinCeros on both sides, so retyping the current cost sends no cost; a null precioCosto
        // counts as different.
        guardarDialogo("existencia", "No se pudo actualizar la existencia.") {
            val ajuste = repository.establecerExistencia(
                producto.id,
                existencia,
                costoACambiar,
                observacion.trim().ifEmpty { null },
            )
            // Shows the quantity returned by the server when present, otherwise the typed one.
            val existenciaFinal = ajuste.existenciaNueva ?: existencia
            val formateada = existenciaFinal.sinCeros()
            when {
                // A null message makes guardarDialogo close the dialog without a notice.
                ajuste.sinCambio -> null
                ajuste.controlaStockActivado ->
                    "Ahora llevás existencia de este producto: quedó en $formateada y baja sola conforme vendés."
                else -> "La existencia quedó en $formateada."
            }
        }
    }

    /**
     * Runs a dialog action: bloque performs the request and returns the notice text or null; on
     * success the dialog closes and the detail refreshes, on failure the dialog stays open with
     * dialogoError.
     */
    private fun guardarDialogo(
        operacion: String,
        porDefecto: String,
        bloque: suspend () -> String?,
    ) {
        // guardandoDialogo blocks a second submission of any dialog while one is saving.
        if (_uiState.value.guardandoDialogo) return
        _uiState.update { it.copy(
            guardandoDialogo = true,
            dialogoError = null,
        ) }
        val onExito: suspend (String?) -> Unit = { mensaje ->
            _uiState.update { it.copy(
                dialogoProducto = null,
                guardandoDialogo = false,
                avisoDetalle = mensaje?.let { msg -> AvisoPresentacion(true, msg) },
            ) }
            refreshDetalle()
        }
        // 403 gets a fixed permission text; otherwise the backend message, or porDefecto when it
        // is blank.
        val onError: suspend (BackendException) -> Unit = { e ->
            val msg = when {
                e.statusCode == 403 -> "No tienes permiso para editar productos."
                else -> e.mensaje.takeIf { it.isNotBlank() } ?: porDefecto
            }
            _uiState.update { it.copy(
                guardandoDialogo = false,
                dialogoError = msg,
            ) }
        }

        ejecutarOperacion(
            true,
            operacion = operacion,
            onExito = onExito,
            onError = onError,
            onFinally = {
                _uiState.update { it.copy(guardandoDialogo = false) }
            },
            bloque = bloque,
        )
    }

    fun cerrarAvisoDetalle() = _uiState.update { it.copy(avisoDetalle = null) }

    /**
     * Deletes (fisico) or deactivates the product of the loaded detail; needs the matching
     * permission and no dialog save running.
     */
    fun eliminarProducto(fisico: Boolean) {
        val state = _uiState.value
        if (state.guardandoDialogo) return
        val p = state.detalleActual?.producto ?: return
        val permiso = if (fisico) puedeEliminarFisico else puedeDarDeBaja
        if (!permiso) return
        _uiState.update { s -> s.copy(guardandoDialogo = true, dialogoError = null) }
        val accion = if (fisico) "eliminarProductoFisico" else "darDeBajaProducto"
        // On success the live stream stops, selection, detail, full view, dialog and presentation
        // are cleared, and the current list page reloads.
        ejecutarOperacion(
            mostrarCargando = true,
            endpoint = accion,
            action = {
                if (fisico) repository.eliminarFisico(p.id)
                else repository.darDeBaja(p.id, "Dado de baja desde el catálogo")
            },
            onError = { err ->
                // 403 -> mensaje de permisos; si no, el del backend o uno genérico.
                val msg = when {
                    err.statusCode == 403 -> "No tienes permiso para esta acción."
                    err.mensaje.isNotBlank() -> err.mensaje
                    else -> if (fisico) "No se pudo eliminar el producto." else "No se pudo dar de baja el producto."
                }
                _uiState.update { it.copy(guardandoDialogo = false, dialogoError = msg) }
            },
            onFinish = {
                _uiState.update { it.copy(guardandoDialogo = false) }
            },
            callback = {
                desconectarEnVivo()
                _uiState.update { it.copy(selectedId = null, detalle = null, detalleCompletoId = null, dialogoProducto = null, presentacionId = null) }
                cargar(_uiState.value.page.number)
            },
        )
    }

    fun cerrarAvisoListado() {
        _uiState.update { it.copy(
            avisoListado = null
        ) }
    }

    /**
     * Edits only an active presentation matching presentacionId; an inactive or missing one leaves
     * the panel as it is.
     */
    fun abrirEditarPresentacion() {
        val current = _uiState.value
        if (!puedeEditarPresentaciones) return
        val presentacion = current.detalleActual?.presentaciones
            ?.firstOrNull { current.presentacionId != null && it.id == current.presentacionId && it.activo }
            ?: return
        // The form starts without a barcode key, so the first add in this edit generates a new
        // one.
        codigoKey = null
        _uiState.update { it.copy(
            panelDetalle = ProductoDetallePanel.EDITAR_PRESENTACION,
            presentacionForm = PresentacionForm.desde(presentacion),
            presentacionFormError = null,
            guardandoPresentacion = false,
            avisoPresentacion = null
        ) }
    }

    /**
     * Applies cambio to the open form; with no form the state is returned unchanged.
     */
    fun actualizarPresentacionForm(cambio: (PresentacionForm) -> PresentacionForm) {
        _uiState.update { state ->
            val actual = state.presentacionForm ?: return@update state
            val nuevo = cambio(actual)
            // Any change to the new code, its description or its color drops the key, so the next
            // add uses a new key rather than one already sent with other values.
            val cambioCodigo = nuevo.nuevoCodigo != actual.nuevoCodigo ||
                nuevo.nuevoCodigoDescripcion != actual.nuevoCodigoDescripcion ||
                nuevo.nuevoCodigoColor != actual.nuevoCodigoColor
            if (cambioCodigo) {
                codigoKey = null
            }
            // Field errors are passed through limpiarValidos with the new form, and the form-level
            // error is cleared.
            val actualizado = nuevo.copy(errores = nuevo.errores.limpiarValidos(nuevo))
            state.copy(presentacionForm = actualizado, presentacionFormError = null)
        }
    }

    fun generarCodigoBarras() {
        // An existing barcode is kept; only a blank one gets a generated EAN-13.
        actualizarPresentacionForm { current ->
            if (current.codigoBarras.isNotBlank()) {
                current
            } else {
                current.generarCodigoBarrasPresentacion()
            }
        }
    }

    /** Guarda el formulario del subpanel (nueva en editor o edición). */
    fun guardarPresentacion() {
        // Works on one snapshot; ignored while saving, or without full detail, form or repository.
        val snapshot = _uiState.value
        if (snapshot.guardandoPresentacion) return
        val productoId = snapshot.detalleCompletoId ?: return
        val form = snapshot.presentacionForm ?: return
        val repo = presentacionesRepository ?: return
        // Validation errors are shown on the form and nothing is sent.
        val errores = form.validar()
        if (errores.hayErrores) {
            _uiState.update { it.copy(presentacionForm = form.copy(errores = errores)) }
            return
        }
        // New forms take the create path with its permission check and idempotency key.
        if (form.esNueva) {
            crearPresentacion(productoId, form, repo)
            return
        }

        _uiState.update { it.copy(guardandoPresentacion = true, presentacionFormError = null) }
        // Update path: a 403 gets a fixed message, any other error the backend text, shown in
        // presentacionFormError with the form still open.
        ejecutarOperacion(
            true,
            tag = "actualizarPresentacion",
            operation = { repo.actualizarPresentacion(productoId, form.presentacionId!!, form.tipo, form.aRequest()) },
            onSuccess = {
                // Tras guardar, volvemos al panel de la presentación, descartamos el formulario
                // y mostramos un aviso de éxito; después se recarga el detalle.
                _uiState.update {
                    it.copy(
                        panelDetalle = ProductoDetallePanel.PRESENTACION,
                        presentacionForm = null,
                        guardandoPresentacion = false,
                        avisoDetalle = AvisoPresentacion(exito = true, mensaje = "Presentación actualizada correctamente.")
                    )
                }
                refreshDetalle()
            },
            onBackendError = { e ->
                val msg = when (e.statusCode) {
                    403 -> "No tienes permiso para editar presentaciones."
                    else -> e.mensaje.ifBlank { "No se pudo actualizar la presentación." }
                }
                _uiState.update { it.copy(guardandoPresentacion = false, presentacionFormError = msg) }
            },
            onComplete = {
                _uiState.update { it.copy(guardandoPresentacion = false) }
            }
        )
    }

    /** Abre el subpanel para crear una presentación nueva (requiere el detalle ya cargado). */
    fun abrirNuevaPresentacion() {
        // Needs create rights, no save in progress and a loaded detail.
        val current = _uiState.value
        if (!puedeCrearPresentaciones) return
        if (current.guardandoPresentacion) return
        if (current.detalleActual == null) return
        // A new form means a new create key on the next save.
        crearPresentacionKey = null
        bitacoraGeneracion++
        _uiState.update {
            it.copy(
                panelDetalle = ProductoDetallePanel.NUEVA_PRESENTACION,
                presentacionId = null,
                dialogoProducto = null,
                presentacionForm = PresentacionForm(),
                presentacionFormError = null,
                bitacora = emptyList(),
                avisoDetalle = null,
            )
        }
        // Loads units if they are not loaded yet.
        cargarUnidades()
    }

    /**
     * Creates the presentation from form; after success the view returns to RENDIMIENTO with a
     * notice and the detail refreshes.
     */
    private fun crearPresentacion(
        productoId: Long,
        form: PresentacionForm,
        repo: PresentacionesRepository
    ) {
        // Non-sale presentations also need the inventory create right; this check runs before any
        // state change or key is made.
        if (!form.esVenta && !puedeCrearPresentacionInventario) {
            _uiState.update {
                it.copy(
                    presentacionFormError = "No tienes permiso para crear presentaciones de inventario.",
                )
            }
            return
        }

        // La misma clave de idempotencia se reutiliza en los reintentos hasta que la creación tenga éxito.
        val key = crearPresentacionKey ?: Uuid.random().toString().also { crearPresentacionKey = it }

        _uiState.update { current ->
            current.copy(
                guardandoPresentacion = true,
                presentacionFormError = null,
            )
        }

        // The key is cleared only here, so a failed attempt retried by the user sends the same
        // key.
        fun onCreateSuccess() {
            crearPresentacionKey = null
            _uiState.update {
                it.copy(
                    presentacionForm = null,
                    guardandoPresentacion = false,
                    panelDetalle = ProductoDetallePanel.RENDIMIENTO,
                    avisoDetalle = AvisoPresentacion(
                        exito = true,
                        mensaje = "Presentación guardada correctamente.",
                    ),
                )
            }
            refreshDetalle()
        }

        ejecutarOperacion(
            true,
            nombre = "crearPresentacion",
            onSuccess = {
                onCreateSuccess()
            },
            onError = { e: BackendException ->
                _uiState.update { current ->
                    val mensaje = when (e.statusCode) {
                        403 -> "No tienes permiso para crear presentaciones."
                        else -> if (e.mensaje.isNotBlank()) e.mensaje else "No se pudo guardar la presentación."
                    }
                    current.copy(
                        guardandoPresentacion = false,
                        presentacionFormError = mensaje,
                    )
                }
            },
            onFinally = {
                _uiState.update { it.copy(guardandoPresentacion = false) }
            },
        ) {
            // The request goes through crearPresentacionRemota with the kept key.
            crearPresentacionRemota(form, repo, key, productoId)
        }
    }

    // --- Fotos del producto ---------------------------------------------

    /**
     * Abre el panel de fotos sobre el detalle ya cargado.
     */
    fun abrirFotos() {
        // The photo panel needs edit rights, a loaded detail and no presentation save in progress.
        if (!puedeEditarFotos ||
            _uiState.value.detalleActual == null ||
            _uiState.value.guardandoPresentacion
        ) {
            return
        }
        // Switching to photos invalidates pending history and discards form, history and
        // presentation.
        bitacoraGeneracion++
        _uiState.update {
            it.copy(
                presentacionForm = null,
                bitacora = emptyList(),
                isBitacoraLoading = false,
                presentacionId = null,
                panelDetalle = ProductoDetallePanel.FOTOS,
            )
        }
    }

    /**
     * Recibe los bytes de la imagen elegida y la deja pendiente junto con
     * su destino. Antes valida localmente que se puedan leer como imagen;
     * si no, muestra un aviso y no deja nada pendiente.
     */
    fun prepararFoto(bytes: ByteArray, destino: DestinoFoto) {
        // No new photo can be staged without edit rights or while one is uploading.
        if (!puedeEditarFotos || _uiState.value.subiendoFoto) {
            return
        }
        // A null from ProcesadorImagen.leer rejects the bytes before anything is kept.
        val formato = ProcesadorImagen.leer(bytes)
        if (formato == null) {
            _uiState.update {
                it.copy(
                    avisoDetalle = AvisoPresentacion(
                        false,
                        "El archivo no es una imagen que se pueda leer " +
                            "(JPG, PNG o WebP).",
                    ),
                )
            }
            return
        }
        // The bytes and destination wait in fotoPendiente until subirFoto or cancelarFoto.
        _uiState.update { it.copy(fotoPendiente = FotoPendiente(bytes, destino), fotoError = null) }
    }

    /**
     * Muestra un aviso de error relacionado con las fotos.
     */
    fun avisoFoto(mensaje: String) {
        _uiState.update { it.copy(avisoDetalle = AvisoPresentacion(false, mensaje)) }
    }

    /**
     * Emite un aviso del resultado de una importación de productos
     * al bus de avisos de UI.
     */
    fun avisarImportacion(titulo: String, texto: String) {
        // Does nothing without a message bus.
        uiMessageBus?.emit(OverlayMessages.importacionProductos(titulo, texto))
    }

    fun cancelarFoto() {
        // The staged photo cannot be discarded mid-upload.
        if (_uiState.value.subiendoFoto) return
        _uiState.update { it.copy(fotoPendiente = null, fotoError = null) }
    }

    /**
     * Sube la foto pendiente al producto cuyo detalle está abierto. Si el producto ya tenía
     * imagen, la reemplaza; al terminar refresca el detalle.
     */
    fun subirFoto(fondoArgb: Int?, giro: Int, encuadre: Encuadre) {
        // Needs a staged photo and a loaded detail; background, rotation and framing come from the
        // parameters.
        val state = _uiState.value
        val pendiente = state.fotoPendiente ?: return
        val detalle = state.detalleActual ?: return
        // Ignora el toque si ya hay una subida en curso.
        if (state.subiendoFoto) return

        val productoId = detalle.producto.id
        // Si el producto ya tiene imagen (por nombre o por URL), hay algo que reemplazar.
        val reemplazar = !detalle.producto.nombreImagen.isNullOrBlank() ||
            !detalle.urlImagenFull.isNullOrBlank()
        // Solo las fotos nuevas de galería llevan clave; se conserva entre reintentos.
        val key = if (pendiente.destino is DestinoFoto.NuevaGaleria) {
            // Reusing fotoKey means a retry after failure sends the same key; it is dropped on
            // success.
            fotoKey ?: Uuid.random().toString().also { fotoKey = it }
        } else null

        _uiState.update { it.copy(subiendoFoto = true, fotoError = null) }

        // On success the staged photo is dropped and the detail refreshes; on error fotoError
        // holds the message and the photo stays staged for another attempt.
        ejecutarOperacion(
            recuperable = true,
            operacion = "subirFoto",
            operation = { subirFotoBloque(pendiente, productoId, reemplazar, key, fondoArgb, giro, encuadre) },
            onSuccess = { mensaje ->
                fotoKey = null
                _uiState.update {
                    it.copy(
                        fotoPendiente = null,
                        subiendoFoto = false,
                        avisoDetalle = AvisoPresentacion(true, mensaje),
                    )
                }
                refreshDetalle()
            },
            onError = { error ->
                // Un 403 indica falta de permiso; en otro caso se usa el mensaje del servidor.
                val mensajeError = if (error.statusCode == 403) {
                    "No tienes permiso para cambiar las fotos."
                } else {
                    error.mensaje.ifBlank { "No se pudo subir la foto." }
                }
                _uiState.update { it.copy(subiendoFoto = false, fotoError = mensajeError) }
            },
            onFinally = {
                _uiState.update { it.copy(subiendoFoto = false) }
            },
        )
    }

    /**
     * Procesa la foto recortada y la sube: reemplaza la imagen actual del producto o la agrega
     * a su galería. Devuelve el mensaje de éxito.
     */
    private suspend fun subirFotoBloque(
        pendiente: FotoPendiente,
        productoId: Long,
        reemplazar: Boolean,
        key: String?,
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
    ): String {
        // The staged bytes are decoded again here; a null result makes error() throw
        // IllegalStateException with a fixed message.
        val original = ProcesadorImagen.leer(pendiente.bytes) ?: error("La imagen no se pudo leer.")
        val destino = pendiente.destino
        // Principal sends a full image and a thumbnail, with reemplazar choosing replace or
        // create; NuevaGaleria adds at destino.orden with the key; ReemplazarGaleria replaces
        // imagenId.
        when {
            // The main photo goes with its thumbnail; reemplazar picks the replace endpoint.
            destino is DestinoFoto.Principal -> ProcesadorImagen.principal(original, fondoArgb, giro, encuadre, pendiente.bytes)
                .let { (full, thumb) -> repository.subirFotoPrincipal(productoId, reemplazar, full, thumb) }
            key != null && destino is DestinoFoto.NuevaGaleria -> repository.agregarFotoGaleria(
                key, productoId, ProcesadorImagen.galeria(original, fondoArgb, giro, encuadre, pendiente.bytes),
                null, destino.orden,
            )
            destino is DestinoFoto.ReemplazarGaleria -> repository.reemplazarFotoGaleria(
                productoId, destino.imagenId, ProcesadorImagen.galeria(original, fondoArgb, giro, encuadre, pendiente.bytes),
            )
        }
        return "Foto de producto actualizada."
    }

    /** Edita la descripción y el orden de una foto de la galería del detalle. */
    fun actualizarFotoGaleria(imagenId: Long, descripcion: String? = null, orden: Int? = null) {
        // La descripción se recorta a 60 caracteres.
        val descripcionCorta = descripcion?.trim()?.take(60)
        // Edits show no success notice and clear any current one; the detail still refreshes.
        operarGaleria(
            operacion = "actualizarFoto",
            porDefecto = "No se pudo actualizar la foto.",
            exito = null,
        ) { productoId -> repository.actualizarFotoGaleria(productoId, imagenId, descripcionCorta, orden) }
    }

    /** Elimina una foto de la galería del detalle. */
    fun eliminarFotoGaleria(imagenId: Long) {
        operarGaleria(
            operacion = "eliminarFoto",
            porDefecto = "No se pudo eliminar la foto.",
            exito = "Foto eliminada de la galería.",
        ) { productoId -> repository.eliminarFotoGaleria(productoId, imagenId) }
    }

    // Runs a gallery operation on the current product while the photo section is marked busy.
    private fun operarGaleria(
        operacion: String,
        porDefecto: String,
        exito: String?,
        bloque: suspend (Long) -> Unit
    ) {
        // Uses the open detail's product id; ignored while another gallery call runs or without
        // edit rights.
        val s = _uiState.value
        val id = s.detalleActual?.producto?.id ?: return
        if (s.fotosOcupado || !puedeEditarFotos) return
        _uiState.update { it.copy(fotosOcupado = true) }
        ejecutarOperacion(
            mostrarCarga = true,
            operacion = operacion,
            onSuccess = {
                _uiState.update {
                    it.copy(
                        fotosOcupado = false,
                        avisoDetalle = exito?.let { m -> AvisoPresentacion(true, m) }
                    )
                }
                refreshDetalle()
            },
            onError = { e: BackendException ->
                _uiState.update {
                    it.copy(
                        fotosOcupado = false,
                        avisoDetalle = AvisoPresentacion(false, e.mensaje.ifBlank { porDefecto })
                    )
                }
            },
            onFinally = {
                _uiState.update { it.copy(fotosOcupado = false) }
            }
        ) {
            bloque(id)
        }
    }

    /**
     * Opens the editor for the loaded product unless one is already open, then loads its edit data
     * and ticket configuration.
     */
    fun abrirEditarProducto() {
        val id = _uiState.value.detalleActual?.producto?.id ?: return
        if (!puedeEditarProducto || _uiState.value.edicionProducto != null) return
        _uiState.update {
            it.copy(
                edicionProducto = EdicionProducto(id),
                avisoDetalle = null
            )
        }
        cargarEdicion()
        cargarConfiguracionTicket()
    }

    // region: fun abrirNuevoProducto()
    fun abrirNuevoProducto() {
        // One editor at a time: creating is refused while an edit or another creation is open.
        if (!puedeCrearProducto || _uiState.value.edicionProducto != null) {
            return
        }
        val formInicial = ProductoEdicionForm.nuevo()
        // productoId 0L marks the creation editor; crearProducto targets that id through
        // actualizarEdicionSi.
        _uiState.update { state ->
            state.copy(
                edicionProducto = EdicionProducto(
                    productoId = 0L,
                    form = formInicial,
                    original = formInicial,
                    creando = true,
                    cargando = false,
                ),
                error = null,
            )
        }
        cargarConfiguracionTicket()
    }

    // endregion

    // region: private fun cargarConfiguracionTicket()
    private fun cargarConfiguracionTicket() {
        // Without the repository the configuration stays unloaded; errors are ignored.
        val repository = configuracionTicketRepository ?: return
        ejecutarOperacion(
            mostrarLoading = false,
            contextoError = "configuracionTicket",
            onSuccess = { configuracionTicket ->
                _uiState.update {
                    it.copy(
                        configuracionTicket = configuracionTicket,
                    )
                }
            },
            onError = { },
        ) {
            repository.obtener()
        }
    }

    // endregion

    // region: fun cargarEdicion()
    fun cargarEdicion() {
        // Loads edit data for the open editor; public, so it can be called again after errorCarga.
        val productoId = _uiState.value.edicionProducto?.productoId ?: return
        _uiState.update { state ->
            state.copy(
                edicionProducto = state.edicionProducto?.copy(
                    cargando = true,
                    errorCarga = null,
                ),
            )
        }

        ejecutarOperacion(
            mostrarLoading = false,
            contextoError = "edicionProducto",
            onSuccess = { edicion ->
                val formInicial = ProductoEdicionForm.desde(edicion)
                actualizarEdicionSi(productoId) {
                    // form and original start equal; later edits change only form, while the
                    // restore methods read original.
                    it.copy(
                        form = formInicial,
                        original = formInicial,
                        cargando = false,
                        auditoria = edicion,
                    )
                }
                cargarAtributos()
                if (formInicial.proveedorId != null) {
                    // The provider list loads here only when the product already has a provider.
                    cargarCatalogoEdicion(CatalogoEdicion.PROVEEDORES)
                }
            },
            onError = { exception ->
                actualizarEdicionSi(productoId) {
                    it.copy(
                        cargando = false,
                        errorCarga = if (exception.statusCode == 403) {
                            "No tienes permiso para editar productos."
                        } else {
                            exception.mensaje.ifBlank { "No se pudo cargar el producto." }
                        },
                    )
                }
            },
        ) {
            repository.obtenerEdicion(productoId)
        }
    }

    // endregion

    // region: private fun actualizarEdicionSi(
    private fun actualizarEdicionSi(
        productoId: Long,
        cambio: (EdicionProducto) -> EdicionProducto,
    ) {
        // Applies cambio only while the editor is open for productoId; e.g. a reply for product 42
        // arriving after that editor closed or switched changes nothing.
        _uiState.update { state ->
            val edicion = state.edicionProducto
                ?.takeIf { it.productoId == productoId }
                ?: return@update state
            state.copy(edicionProducto = cambio(edicion))
        }
    }

    // endregion

    // region: fun actualizarFormProducto(cambio: (ProductoEdicionForm) -> ProductoEdicionForm)
    fun actualizarFormProducto(cambio: (ProductoEdicionForm) -> ProductoEdicionForm) {
        // Category before the change, compared after the update to detect a switch.
        val categoriaAnterior = _uiState.value.edicionProducto?.form?.categoriaId
        _uiState.update { state ->
            val edicion = state.edicionProducto ?: return@update state
            val formActual = edicion.form ?: return@update state
            val formNuevo = cambio(formActual)
            state.copy(
                edicionProducto = edicion.copy(
                    form = formNuevo.copy(
                        errores = formNuevo.errores.limpiarValidos(formNuevo),
                    ),
                    errorGuardar = null,
                ),
            )
        }
        // A changed category, including one set to null, reloads attributes; other field edits do
        // not.
        if (_uiState.value.edicionProducto?.form?.categoriaId != categoriaAnterior) {
            cargarAtributos()
        }
    }
    // endregion

    fun cargarAtributos() {
        val e = _uiState.value.edicionProducto ?: return
        val productoId = e.productoId
        val catId = e.form?.categoriaId
        // No category: attributes are cleared and no request is made.
        if (catId == null) {
            actualizarEdicionSi(productoId) { it.copy(atributos = emptyList(), atributosCargando = false, atributosError = null, atributosBase = emptyList()) }
            return
        }
        actualizarEdicionSi(productoId) {
            it.copy(
                atributosCargando = true,
                atributosError = null,
                atributosBase = emptyList()
            )
        }
        ejecutarOperacion(
            mostrarCargando = false,
            operacion = "atributosProducto",
            onExito = { lista ->
                // Results are dropped if the form's category changed while loading
                actualizarEdicionSi(productoId) {
                    if (it.form?.categoriaId != catId) it
                    else it.copy(
                        atributos = lista,
                        atributosBase = lista,
                        atributosCargando = false,
                        atributosCargados = true
                    )
                }
            },
            onError = { error ->
                actualizarEdicionSi(productoId) {
                    if (it.form?.categoriaId != catId) it
                    else it.copy(
                        atributos = emptyList(),
                        atributosCargando = false,
                        atributosError = error.mensaje.ifBlank { "No se pudieron cargar las especificaciones." },
                        atributosCargados = false
                    )
                }
            }
        ) {
            val propedades = repository.listarPropiedadesFinales(catId)
            // Creation has no stored values, so the category's properties merge with an empty
            // list; an edit also fetches the product's current values.
            if (e.creando) mezclarAtributos(
                propedades,
                emptyList()
            ) else mezclarAtributos(
                propedades,
                repository.listarValoresPropiedad(productoId)
            )
        }
    }

    fun actualizarAtributo(
        propiedadId: Long,
        cambio: (AtributoEdicion) -> AtributoEdicion
    ) {
        // Only the attribute with propiedadId changes and errorGuardar is cleared; without an
        // editor nothing happens.
        _uiState.update { estado ->
            estado.edicionProducto?.let { e ->
                estado.copy(
                    edicionProducto = e.copy(
                        errorGuardar = null,
                        atributos = e.atributos.map {
                            if (it.propiedadId == propiedadId) cambio(
                                it
                            ) else it
                        }
                    )
                )
            } ?: estado
        }
    }

    fun elegirDepartamentoEdicion(d: DepartamentoFiltroResponse) {
        val actual = _uiState.value.edicionProducto?.form ?: return
        // Picking the current department keeps its category; another one clears categoriaId, which
        // reloads attributes when a category was set.
        if (actual.departamentoId == d.id) return
        actualizarFormProducto {
            it.copy(
                departamentoId = d.id,
                categoriaId = null
            )
        }
    }

    /**
     * Puts back the unit from original.
     */
    fun restaurarUnidadEdicion() {
        val o = _uiState.value.edicionProducto?.original ?: return
        actualizarFormProducto { it.copy(unidadId = o.unidadId) }
    }

    /**
     * Restores department and category together, so no category of another department is left
     * behind.
     */
    fun restaurarDepartamentoEdicion() {
        val o = _uiState.value.edicionProducto?.original ?: return
        actualizarFormProducto {
            it.copy(
                departamentoId = o.departamentoId,
                categoriaId = o.categoriaId
            )
        }
    }

    /**
     * Same effect as restaurarDepartamentoEdicion: both fields come back from original.
     */
    fun restaurarCategoriaEdicion() {
        val o = _uiState.value.edicionProducto?.original ?: return
        actualizarFormProducto {
            it.copy(
                departamentoId = o.departamentoId,
                categoriaId = o.categoriaId
            )
        }
    }

    /**
     * The unchecked casts rely on obtenerCatalogoEdicion returning the list type that matches
     * catalogo.
     */
    @Suppress("UNCHECKED_CAST")
    fun cargarCatalogoEdicion(catalogo: CatalogoEdicion, forzar: Boolean = false) {
        val edicionProducto = _uiState.value.edicionProducto ?: return
        val e = edicionProducto
        // A catalog already loading is not requested twice.
        if (catalogo in e.catalogosCargando) return
        val departamentoId = e.form?.departamentoId
        // Cache check: categories count as loaded only for the department they were fetched for,
        // e.g. categories of department 3 are fetched again after switching to 5.
        val yaEsta = when (catalogo) {
            CatalogoEdicion.DEPARTAMENTOS -> e.departamentos.isNotEmpty()
            CatalogoEdicion.CATEGORIAS -> e.categoriasDepartamentoId == departamentoId
                    && e.categorias.isNotEmpty()
            CatalogoEdicion.MARCAS -> e.marcas.isNotEmpty()
            CatalogoEdicion.PROVEEDORES -> e.proveedores.isNotEmpty()
        }
        // forzar skips the cache check but not the loading guard or the department requirement
        // below.
        if (yaEsta && !forzar) return
        // Categories need a department; without one nothing is requested.
        if (catalogo == CatalogoEdicion.CATEGORIAS && departamentoId == null) return

        val id = e.productoId
        // Marca el catálogo como en carga antes de pedirlo
        actualizarEdicionSi(id) { it.copy(catalogosCargando = it.catalogosCargando + catalogo) }

        // departamentoId was captured before the call and is stored with the categories, so the
        // cache matches the department actually asked for.
        ejecutarOperacion(
            mostrarCargando = false,
            clave = "catalogoEdicion",
            onExito = { lista: List<Any> ->
                actualizarEdicionSi(id) {
                    when (catalogo) {
                        CatalogoEdicion.DEPARTAMENTOS ->
                            it.copy(departamentos = lista as List<DepartamentoFiltroResponse>)
                        CatalogoEdicion.CATEGORIAS -> it.copy(
                            categorias = lista as List<CategoriaFiltroResponse>,
                            categoriasDepartamentoId = departamentoId
                        )
                        CatalogoEdicion.MARCAS ->
                            it.copy(marcas = lista as List<MarcaComboResponse>)
                        CatalogoEdicion.PROVEEDORES -> it.copy(
                            proveedores = lista as List<ProveedorSelectorResponse>,
                            proveedoresCargados = true
                        )
                    }
                }
            },
            onError = { er: BackendException ->
                actualizarEdicionSi(id) {
                    val mensaje = if (er.statusCode == 403) {
                        "No tienes permiso para ver esta lista."
                    } else {
                        er.mensaje.ifBlank { "No se pudo cargar la lista." }
                    }
                    // Errors are kept per catalog in catalogosError.
                    it.copy(catalogosError = it.catalogosError + (catalogo to mensaje))
                }
            },
            onFinalmente = {
                actualizarEdicionSi(id) { it.copy(catalogosCargando = it.catalogosCargando - catalogo) }
            }
        ) {
            obtenerCatalogoEdicion(catalogo, departamentoId)
        }
    }

    /** Lista del catálogo pedido para el editor del producto. */
    private suspend fun obtenerCatalogoEdicion(catalogo: CatalogoEdicion, departamentoId: Long?): List<Any> =
        when (catalogo) {
            CatalogoEdicion.DEPARTAMENTOS -> repository.listarDepartamentos()
            // Without a department the function returns an empty list without calling the
            // repository.
            CatalogoEdicion.CATEGORIAS -> repository.listarCategoriasPorDepartamento(departamentoId ?: return emptyList())
            CatalogoEdicion.MARCAS -> repository.listarMarcas()
            CatalogoEdicion.PROVEEDORES -> repository.listarProveedoresSelector()
        }

    // ═══════════════════════════════════════════════════════
    // EDITAR / CREAR PRODUCTO
    // ═══════════════════════════════════════════════════════

    /**
     * Guarda el producto.
     */
    fun guardarProducto() {
        // Saves the open editor: form validation, then attribute numbers, then either creation or
        // update.
        val e = _uiState.value.edicionProducto ?: return
        val form = e.form ?: return
        // A save already running ignores new taps.
        if (e.guardando) return
        val errores = form.validar()
        if (errores.hayErrores) {
            actualizarEdicionSi(e.productoId) { it.copy(form = form.copy(errores = errores), errorGuardar = null) }
            return
        }
        // Un número de propiedad inválido bloquea el guardado.
        e.atributos.firstOrNull { it.numeroInvalido }?.let { a ->
            val etiqueta = a.etiqueta.ifBlank { a.nombre.ifBlank { "especificación" } }
            // The first attribute with an invalid number blocks the save; its label falls back to
            // nombre and then to "especificación".
            actualizarEdicionSi(e.productoId) {
                it.copy(errorGuardar = "Revisa el valor de '$etiqueta' y vuelve a guardar.")
            }
            return
        }
        val esCreacion = e.creando
        if (esCreacion) {
            crearProducto(e, form)
            return
        }
        // El form de producto se valida y se envía completo, pero las propiedades SOLO se
        // tocan si ya se cargaron y cambiaron, o si cambió la categoría del producto.
        val guardarAtributos = e.atributosCargados && (
            e.atributosCambiaron ||
                form.categoriaId != e.original?.categoriaId
            )
        val productoId = e.productoId
        // Entries whose aRequest returns null are left out of the attribute request.
        val atributosRequest = e.atributos.mapNotNull { it.aRequest() }
        actualizarEdicionSi(productoId) { it.copy(guardando = true, errorGuardar = null) }

        // The product update comes first; an attribute failure comes back as text instead of being
        // thrown, so onExito receives null or that message.
        ejecutarOperacion(
            true,
            logTag = "actualizarProducto",
            operacion = {
                repository.actualizarProducto(productoId, form.aRequest())
                if (guardarAtributos) {
                    // Aislado: que el producto ya quedó guardado NO lo marca como fallo.
                    runCatching { repository.reemplazarValoresPropiedad(productoId, atributosRequest) }
                        .exceptionOrNull()
                        ?.let { return@ejecutarOperacion it.message?.takeIf { m -> m.isNotBlank() }
                            ?: "No se pudieron guardar las especificaciones." }
                }
                null
            },
            onExito = { errorAtributos ->
                _uiState.update {
                    it.copy(
                        // Saved: the editor closes and the refreshed detail shows the notice.
                        edicionProducto = null,
                        avisoDetalle = if (errorAtributos == null) {
                            AvisoPresentacion(true, "Producto actualizado correctamente.")
                        } else {
                            // Solo el producto se guardó; las propiedades fallaron.
                            AvisoPresentacion(
                                false,
                                "El producto se guardó, pero no sus especificaciones: " +
                                    errorAtributos,
                            )
                        }
                    )
                }
                refreshDetalle()
            },
            onError = { err ->
                actualizarEdicionSi(productoId) {
                    it.copy(
                        guardando = false,
                        errorGuardar = when {
                            err.statusCode == 403 -> "No tienes permiso para editar productos."
                            err.mensaje.isBlank() -> "Error al guardar el producto."
                            else -> err.mensaje
                        },
                    )
                }
            },
            onFinally = {
                actualizarEdicionSi(productoId) { it.copy(guardando = false) }
            },
        )
    }

    /**
     * Creates the product with the kept key, sending attribute values only if they were loaded.
     */
    private fun crearProducto(e: EdicionProducto, form: ProductoEdicionForm) {
        // The key is reused across retries until the product is created or the editor is closed
        val key = nuevoProductoKey ?: Uuid.random().toString().also { nuevoProductoKey = it }
        val valores = if (e.atributosCargados) e.atributos.mapNotNull { it.aRequest() } else emptyList()
        // 0L is the creation editor's id set by abrirNuevoProducto.
        actualizarEdicionSi(0L) { it.copy(guardando = true, errorGuardar = null) }
        // After success the key is dropped, the editor closes with a list notice, the list
        // refreshes (skipped if a load is running) and the new product is selected.
        ejecutarOperacion(
            conCarga = true,
            tag = "crearProducto",
            operacion = { repository.crearProducto(key, form.aCrearRequest(valores), form.codigoAuto) },
            alEjecutar = { creado ->
                nuevoProductoKey = null
                _uiState.update {
                    it.copy(
                        edicionProducto = null,
                        avisoListado = AvisoPresentacion(
                            true,
                            if (form.esServicio) "Servicio creado: ${creado.nombre}"
                            else "Producto creado: ${creado.nombre}",
                        ),
                    )
                }
                refresh()
                seleccionar(creado.id)
            },
            alFallar = { er ->
                val msg = when {
                    er.statusCode == 403 -> "No tienes permiso para crear productos."
                    er.mensaje.isNotBlank() -> er.mensaje
                    else -> "Error al guardar"
                }
                val campo = campoDelConflicto(msg)
                actualizarEdicionSi(0L) { ed ->
                    val f = ed.form
                        ?: return@actualizarEdicionSi ed.copy(
                            guardando = false,
                            errorGuardar = msg,
                        )
                    // campoDelConflicto maps the message to a field; NOMBRE or CODIGO puts it on
                    // that field and bumps errorToken, null leaves field errors as they were.
                    val erroresUi = when (campo) {
                        CampoConflicto.NOMBRE -> f.errores.copy(nombre = msg)
                        CampoConflicto.CODIGO -> f.errores.copy(codigoInterno = msg)
                        null -> f.errores
                    }
                    ed.copy(
                        guardando = false,
                        form = f.copy(errores = erroresUi),
                        errorGuardar = msg,
                        errorToken = if (campo != null) ed.errorToken + 1 else ed.errorToken,
                    )
                }
            },
            alFinalizar = {
                actualizarEdicionSi(0L) { it.copy(guardando = false) }
            },
        )
    }

    fun cerrarEdicionProducto() {
        // Cannot close mid-save; closing drops the creation key so the next new product uses a new
        // one.
        if (_uiState.value.edicionProducto?.guardando == true) return
        nuevoProductoKey = null
        _uiState.update { it.copy(
            edicionProducto = null,
        ) }
    }

    /**
     * The price manager opens only over a presentation form.
     */
    fun abrirGestor() {
        if (_uiState.value.presentacionForm != null)
            _uiState.update { it.copy(gestorAbierto = true) }
    }

    fun cerrarGestor() = _uiState.update { it.copy(gestorAbierto = false) }

    fun actualizarConfigGestor(config: GestorPrecioConfig) =
        _uiState.update { it.copy(configGestor = config) }

    /**
     * Writes the chosen cents into precioVentaCents through actualizarPresentacionForm, then
     * closes the manager.
     */
    fun usarPrecioGestor(cents: Long) {
        actualizarPresentacionForm { f ->
            usarPrecioGestorCentavos(cents, f)
        }
        cerrarGestor()
    }

    /**
     * Loads units once; forzar reloads a non-empty list, but a call is still ignored while a load
     * runs.
     */
    fun cargarUnidades(forzar: Boolean = false) {
        val repo = unidadesRepository ?: return
        val estado = _uiState.value
        if (estado.unidadesCargando) return
        if (!forzar && estado.unidades.isNotEmpty()) return
        val generacion = ++unidadesGeneracion
        _uiState.update { it.copy(unidadesCargando = true, unidadesError = null) }
        // Results of a load superseded by a newer one are ignored
        ejecutarOperacion(
            conCarga = false,
            tag = "unidadesMedida",
            operacion = { repo.listarParaCombo() },
            alEjecutar = { lista ->
                _uiState.update { current ->
                    if (unidadesGeneracion != generacion) current
                    else current.copy(
                        unidades = lista,
                        unidadesCargando = false,
                    )
                }
            },
            alFallar = {
                _uiState.update { current ->
                    if (unidadesGeneracion != generacion) current
                    else current.copy(unidadesCargando = false)
                }
            },
            alTerminar = {
                _uiState.update { current ->
                    if (unidadesGeneracion != generacion) current
                    else current.copy(unidadesCargando = false)
                }
            },
        )
    }

    /**
     * Creates a unit with trimmed fields; codigoSistema and descripcion become null when blank.
     */
    fun crearUnidad(
        nombre: String,
        abreviatura: String,
        codigoSistema: String,
        descripcion: String,
    ) {
        val repo = unidadesRepository ?: return
        // Needs the repository, no creation running and the create-unit permission.
        if (_uiState.value.creandoUnidad) return
        if (!puedeCrearUnidad) return
        val n = nombre.trim()
        val a = abreviatura.trim()
        // Name and abbreviation are required after trimming, so "  " counts as empty.
        if (n.isEmpty() || a.isEmpty()) {
            _uiState.update {
                it.copy(
                    unidadError = "El nombre y la abreviatura son obligatorios.",
                )
            }
            return
        }
        // Key reused across failed attempts and cleared on success.
        val key = crearUnidadKey ?: Uuid.random().toString().also { crearUnidadKey = it }
        _uiState.update {
            it.copy(
                creandoUnidad = true,
                unidadError = null,
            )
        }
        // On success unidadCreada holds the name until consumirUnidadCreada and units reload with
        // forzar; a network error only clears creandoUnidad.
        ejecutarOperacion(
            clearErrorBefore = true,
            backendTag = "crearUnidadMedida",
            request = {
                repo.crear(
                    idempotencyKey = key,
                    request = CrearUnidadMedidaRequest(nombre = n,
                    abreviatura = a,
                    codigoSistema = codigoSistema.trim().takeIf { it.isNotEmpty() },
                    descripcion = descripcion.trim().takeIf { it.isNotEmpty() }),
                )
            },
            onSuccess = {
                crearUnidadKey = null
                _uiState.update {
                    it.copy(
                        creandoUnidad = false,
                        unidadCreada = n,
                    )
                }
                cargarUnidades(forzar = true)
            },
            onBackendError = { e ->
                _uiState.update {
                    val msg = when (e.statusCode) {
                        403 -> "No tienes permiso para crear unidades de medida."
                        else -> e.mensaje.ifBlank { "No se pudo crear la unidad de medida." }
                    }
                    it.copy(
                        creandoUnidad = false,
                        unidadError = msg,
                    )
                }
            },
            onNetworkError = {
                _uiState.update {
                    it.copy(
                        creandoUnidad = false,
                    )
                }
            },
        )
    }

    fun consumirUnidadCreada() {
        _uiState.update { it.copy(unidadError = null, unidadCreada = null) }
    }

    fun limpiarErrorUnidad() {
        _uiState.update { it.copy(unidadError = null) }
    }

    /**
     * Adds the form's new secondary code to a saved presentation; a form without presentacionId
     * cannot add codes.
     */
    fun agregarCodigoSecundario() {
        val s = _uiState.value
        // One code operation at a time, and none during a presentation save.
        if (s.codigoEnCurso || s.guardandoPresentacion) return
        val productoId = s.detalleCompletoId ?: return
        val form = s.presentacionForm ?: return
        val presentacionId = form.presentacionId ?: return
        val repo = presentacionesRepository ?: return
        val codigo = form.nuevoCodigo.trim()
        val descripcion = form.nuevoCodigoDescripcion.trim()
        // Both code and description are required; a miss sets nuevoCodigoIntento on the form and
        // sends nothing.
        if (codigo.isEmpty() || descripcion.isEmpty()) {
            _uiState.update { it.copy(presentacionForm = form.copy(nuevoCodigoIntento = true)) }
            return
        }
        // La misma clave se reutiliza en cada reintento hasta que la operación tiene éxito.
        val key = codigoKey ?: Uuid.random().toString().also { codigoKey = it }
        _uiState.update { it.copy(codigoEnCurso = true, avisoPresentacion = null) }
        // On success the new-code fields are emptied and the detail refreshes; errors go through
        // errorCodigo.
        ejecutarOperacion(
            true,
            operacion = "agregarCodigoSecundario",
            onSuccess = {
                codigoKey = null
                _uiState.update {
                    it.copy(
                        presentacionForm = it.presentacionForm?.copy(
                            nuevoCodigo = "",
                            nuevoCodigoDescripcion = "",
                            nuevoCodigoIntento = false
                        ),
                        codigoEnCurso = false,
                        avisoPresentacion = AvisoPresentacion(true, "Código de barras agregado.")
                    )
                }
                refreshDetalle()
            },
            onError = { e -> errorCodigo(e.statusCode, e.mensaje, "No se pudo agregar el código de barras.") },
            onFinish = { _uiState.update { it.copy(codigoEnCurso = false) } }
        ) { repo.agregarCodigoBarraSecundario(key, productoId, presentacionId, CrearCodigoBarrasRequest(codigo, descripcion, form.nuevoCodigoColor)) }
    }

    /**
     * Removes one secondary code; needs the remove right, the full detail and a selected
     * presentation.
     */
    fun eliminarCodigoSecundario(codigoId: Long) {
        val s = _uiState.value
        if (s.codigoEnCurso || s.guardandoPresentacion) return
        if (!puedeQuitarCodigos) return
        val productoId = s.detalleCompletoId ?: return
        val presentacionId = s.presentacionId ?: return
        val repo = presentacionesRepository ?: return
        _uiState.update { it.copy(codigoEnCurso = true, avisoPresentacion = null) }
        ejecutarOperacion(
            true,
            operacion = "eliminarCodigoSecundario",
            onSuccess = {
                _uiState.update {
                    it.copy(
                        codigoEnCurso = false,
                        avisoPresentacion = AvisoPresentacion(true, "Código de barras eliminado.")
                    )
                }
                refreshDetalle()
            },
            onError = { e -> errorCodigo(e.statusCode, e.mensaje, "No se pudo eliminar el código de barras.") },
            onFinish = { _uiState.update { it.copy(codigoEnCurso = false) } }
        ) { repo.eliminarCodigoBarraSecundario(productoId, presentacionId, codigoId) }
    }

    /**
     * Removes every secondary code of the selected presentation, with the same guards as
     * eliminarCodigoSecundario.
     */
    fun eliminarTodosCodigosSecundarios() {
        val estado = _uiState.value
        if (estado.codigoEnCurso || estado.guardandoPresentacion || !puedeQuitarCodigos) return
        val productoId = estado.detalleCompletoId ?: return
        val presentacionId = estado.presentacionId ?: return
        val repo = presentacionesRepository ?: return
        _uiState.update { it.copy(codigoEnCurso = true, avisoPresentacion = null) }
        ejecutarOperacion(
            bloquearEscenaPrincipal = true,
            accion = "eliminarTodosCodigosSecundarios",
            operacion = { repo.eliminarTodosCodigosBarrasSecundarios(productoId, presentacionId) },
            alExito = { _uiState.update { it.copy(codigoEnCurso = false, avisoPresentacion = AvisoPresentacion(true, "Códigos secundarios eliminados.")) }; refreshDetalle() },
            alErrorTipado = { error -> errorCodigo(error.statusCode, error.mensaje, "No se pudieron eliminar los códigos secundarios.") },
            alCancelar = { _uiState.update { it.copy(codigoEnCurso = false) } },
        )
    }

    /**
     * Shared error text for code operations: 403 gets a fixed message, otherwise the backend
     * message or porDefecto; shown as avisoPresentacion.
     */
    private fun errorCodigo(status: Int, mensaje: String, porDefecto: String) {
        val texto = when (status) {
            403 -> "No tienes permiso para esta acción."
            else -> mensaje.ifBlank { porDefecto }
        }
        _uiState.update { it.copy(codigoEnCurso = false, avisoPresentacion = AvisoPresentacion(false, texto)) }
    }

    fun cerrarAvisoPresentacion() {
        _uiState.update { it.copy(avisoPresentacion = null) }
    }

    /**
     * Loads the price history of the selected presentation and groups it with agruparHistorial.
     */
    fun cargarBitacora() {
        val estado = _uiState.value
        val productoId = estado.detalleCompletoId ?: return
        val presentacionId = estado.presentacionId ?: return
        val repo = presentacionesRepository ?: return

        val generacion = ++bitacoraGeneracion
        // Conserva la bitácora actual solo si ya pertenece a esta presentación.
        _uiState.update {
            // Example: reloading presentation 4 keeps its rows during the load; switching to
            // presentation 6 empties the list first.
            it.copy(
                bitacora = if (it.bitacoraPresentacionId != presentacionId) emptyList() else it.bitacora,
                bitacoraPresentacionId = presentacionId,
                isBitacoraLoading = true,
                bitacoraError = null,
            )
        }

        // Las respuestas de cargas anteriores se descartan comparando la generación.
        ejecutarOperacion(
            bloquearEscenaPrincipal = false,
            accion = "historialPrecios",
            operacion = { repo.listarHistorialPrecios(productoId, presentacionId) },
            alExito = { tanda ->
                if (generacion == bitacoraGeneracion) {
                    _uiState.update {
                        it.copy(
                            bitacora = agruparHistorial(tanda),
                            bitacoraError = null,
                        )
                    }
                }
            },
            alErrorTipado = { error ->
                if (generacion == bitacoraGeneracion) {
                    _uiState.update { it.copy(bitacoraError = error.mensaje.ifBlank { "No se pudo cargar el historial de cambios." }) }
                }
            },
            alTerminar = {
                if (generacion == bitacoraGeneracion) {
                    _uiState.update { it.copy(isBitacoraLoading = false) }
                }
            },
        )
    }

    /**
     * Loaded once per ViewModel; the flag is set before the request so repeated calls do not send
     * a second one.
     */
    private fun cargarConfiguracionVentas() {
        val repo = configuracionVentasRepository ?: return
        if (configuracionCargada) return
        configuracionCargada = true
        ejecutarOperacion(
            prendido = false,
            operacionKey = "configuracionVentas",
            invocar = { repo.obtener() },
            onSuccess = { config ->
                _uiState.update {
                    it.copy(configuracionVentas = config)
                }
            },
            // Permite reintentar la carga en la siguiente llamada.
            onFailure = { configuracionCargada = false }
        )
    }

    // Cierra el detalle completo e invalida las cargas extra en curso, para que
    // sus respuestas tardías se descarten.
    fun cerrarDetalleCompleto() {
        // selectedId is left as is, so the side panel stays on the same product.
        extrasGeneracion++
        bitacoraGeneracion++
        _uiState.update {
            it.copy(
                detalleCompletoId = null,
                presentacionId = null,
                propiedadesProductoId = null,
                isHistorialLoading = false,
                panelDetalle = ProductoDetallePanel.RENDIMIENTO,
                isBitacoraLoading = false,
                presentacionForm = null,
                avisoDetalle = null,
                avisoPresentacion = null
            )
        }
    }

    // Guarda en estado y preferencias la vista y el orden elegidos para el
    // listado de presentaciones.
    fun setVistaPresentaciones(vista: String, orden: String) {
        _uiState.update {
            it.copy(
                vistaPresentaciones = vista,
                ordenPresentaciones = orden
            )
        }
        viewModelScope.launch {
            preferencias?.guardarVistaPresentaciones(vista, orden)
        }
    }

    // Carga las propiedades del producto y, si el usuario puede ver costos, su
    // historial de costos. La generación descarta las respuestas de un
    // producto ya reemplazado.
    private fun cargarExtras(id: Long) {
        // Both requests share one generation; a newer cargarExtras or cerrarDetalleCompleto turns
        // their replies into no-ops.
        extrasGeneracion++
        val generacion = extrasGeneracion
        // Properties load regardless of cost rights; on failure they are emptied and
        // propiedadesProductoId cleared.
        ejecutarOperacion(
            operacionKey = "propiedadesProducto",
            prendido = false,
            invocar = { repository.listarValoresPropiedad(id) },
            onSuccess = { ok ->
                if (generacion == extrasGeneracion) {
                    _uiState.update {
                        it.copy(
                            propiedades = ok,
                            propiedadesProductoId = id
                        )
                    }
                }
            },
            onFailure = { e ->
                if (generacion == extrasGeneracion) {
                    _uiState.update {
                        it.copy(propiedades = emptyList(), propiedadesProductoId = null)
                    }
                }
            },
        )
        // Cost history is only requested with the cost permission.
        if (!puedeVerCostos) return
        // historialProductoId stays null while loading and is set to id only on success.
        _uiState.update {
            it.copy(
                // El historial en caché solo se conserva si es de este mismo producto.
                historialCostos = if (it.historialProductoId != id) {
                    emptyList()
                } else {
                    it.historialCostos
                },
                historialProductoId = null,
                isHistorialLoading = true
            )
        }
        ejecutarOperacion(
            operacionKey = "historialCostosProducto",
            prendido = false,
            invocar = { repository.historialCostos(id, 5) },
            onSuccess = { ok ->
                if (generacion == extrasGeneracion) {
                    _uiState.update {
                        it.copy(
                            historialCostos = ok,
                            historialProductoId = id
                        )
                    }
                }
            },
            onFailure = {
                if (generacion == extrasGeneracion) {
                    _uiState.update { it.copy(historialCostos = emptyList()) }
                }
            },
            onFinally = {
                if (generacion == extrasGeneracion) {
                    _uiState.update { it.copy(isHistorialLoading = false) }
                }
            },
        )
    }

    // Limpieza de los avisos de listado, detalle y presentación.
    private fun ProductoUiState.limpiarAvisoListado() = copy(
        avisoListado = null,
    )

    private fun ProductoUiState.limpiarAvisoDetalle() = copy(
        avisoDetalle = null,
    )

    private fun ProductoUiState.limpiarAvisoPresentacion() = copy(
        avisoPresentacion = null,
    )

    // Rellena el código de barras de la presentación con un EAN-13 generado.
    private fun PresentacionForm.generarCodigoBarrasPresentacion() = copy(
        codigoBarras = generarEan13(),
    )

    // Vacía los atributos cargados y su estado de carga.
    private fun EdicionProducto.limpiarAtributos() = copy(
        atributos = emptyList(),
        atributosBase = emptyList(),
        atributosCategoriaId = null,
        atributosCargando = false,
        atributosError = null,
        atributosCargados = false,
    )

    // Marca el inicio de la carga de atributos de la categoría indicada.
    private fun EdicionProducto.iniciarCargaAtributos(
        categoriaId: Long,
    ) = copy(
        atributosCategoriaId = categoriaId,
        atributosCargando = true,
        atributosError = null,
    )

    // Al elegir otro departamento se descarta la categoría elegida.
    private fun ProductoEdicionForm.elegirDepartamento(
        d: DepartamentoFiltroResponse,
    ) = copy(
        departamentoId = d.id,
        departamentoNombre = d.nombre,
        categoriaId = null,
        categoriaNombre = "",
    )

    private fun ProductoEdicionForm.restaurarUnidad(
        o: ProductoEdicionForm,
    ) = copy(
        unidadId = o.unidadId,
        unidadNombre = o.unidadNombre,
        unidadAbreviatura = o.unidadAbreviatura,
    )

    // Restaura el departamento original junto con su categoría.
    private fun ProductoEdicionForm.restaurarDepartamento(
        o: ProductoEdicionForm,
    ) = copy(
        departamentoId = o.departamentoId,
        departamentoNombre = o.departamentoNombre,
        categoriaId = o.categoriaId,
        categoriaNombre = o.categoriaNombre,
    )

    // Restaura la categoría original solo si el departamento actual es el original.
    private fun ProductoEdicionForm.restaurarCategoria(
        o: ProductoEdicionForm,
    ) = if (departamentoId == o.departamentoId) {
        // Same department as the original: category id and name come back; another department
        // leaves this form unchanged.
        copy(
            categoriaId = o.categoriaId,
            categoriaNombre = o.categoriaNombre,
        )
    } else {
        this
    }

    // Marca el catálogo como en carga y descarta su error anterior.
    private fun EdicionProducto.marcarCatalogoCargando(catalogo: CatalogoEdicion) = copy(
        catalogosCargando = catalogosCargando + catalogo,
        catalogosError = catalogosError - catalogo,
    )

    // Adjunta los errores al formulario y avanza el token de error.
    private fun EdicionProducto.aplicarErrores(
        form: ProductoEdicionForm,
        errores: ProductoEdicionErrores,
    ) = copy(
        form = form.copy(errores = errores),
        errorToken = errorToken + 1,
    )

    // Helpers that build updated edit states for product and presentation forms.

    private fun guardarProductoErrorNumero(atributo: AtributoEdicion, it: EdicionProducto) =
        it.copy(errorGuardar = "«${atributo.nombre}» debe ser un número.", errorToken = it.errorToken + 1)

    private fun guardarProductoMarcar(it: EdicionProducto) =
        it.copy(guardando = true, errorGuardar = null)

    private fun guardarProductoLimpiar(it: EdicionProducto) =
        it.copy(guardando = false)

    private fun crearProductoMarcar(it: EdicionProducto) =
        it.copy(guardando = true, errorGuardar = null)

    private fun crearProductoLimpiar(it: EdicionProducto) =
        it.copy(guardando = false)

    /**
     * Used by usarPrecioGestor to set the sale price in cents.
     */
    private fun usarPrecioGestorCentavos(cents: Long, it: PresentacionForm) =
        it.copy(precioVentaCents = cents)
}
