package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import kotlinx.coroutines.Job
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
import kotlinx.datetime.LocalDateTime

class ProductoViewModel(
    private val repository: ProductoRepository,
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
     * Initial state is read from the saved preferences once, at construction. With no preferences
     * it uses the list's default page size, visible costs, "VENTA" and "NINGUNO".
     */
    private val _uiState = MutableStateFlow(
        ProductoUiState(
            pageSize       = preferencias?.tamanoPagina(ListadoPaginado.PRODUCTOS)
                ?: ListadoPaginado.PRODUCTOS.porDefecto,
            costosVisibles = preferencias?.costosProductosVisibles() ?: true,
            modoVista      = ProductosViewMode.entries.firstOrNull {
                // If the saved name matches no entry, such as a renamed constant or no preferences
                // at all, the view falls back to LIST.
                it.name == preferencias?.vistaProductos()
            } ?: ProductosViewMode.LIST,
            vistaPresentaciones = preferencias?.vistaPresentaciones()
                ?: "VENTA",
            ordenPresentaciones = preferencias?.ordenPresentaciones()
                ?: "NINGUNO",
        )
    )
    /**
     * This is a read-only view of the state. Only this class updates _uiState.
     */
    val uiState: StateFlow<ProductoUiState> = _uiState.asStateFlow()

    // Avisos transitorios: se muestran por el bus y cada campo se limpia justo después, para que
    // solo dispare una vez.
    init {
        // Without a bus, nothing collects these fields, so notices stay in the state until
        // something else clears them.
        if (uiMessageBus != null) {
            avisarAlCambiar({ it.codigoAviso }, { it.copy(codigoAviso = null) })
            avisarAlCambiar({ it.crearPresentacionAviso }, { it.copy(crearPresentacionAviso = null) })
            avisarAlCambiar({ it.crearUnidadAviso }, { it.copy(crearUnidadAviso = null) })
        }
    }

    /** Observa un campo de aviso del estado; cada aviso nuevo no nulo se envía al bus y se limpia. */
    private fun avisarAlCambiar(
        campo: (ProductoUiState) -> AvisoPresentacion?,
        limpiar: (ProductoUiState) -> ProductoUiState,
    ) {
        viewModelScope.launch {
            // Mapping a StateFlow emits on every state change, so without distinctUntilChanged the
            // same notice would be shown again each time an unrelated field changed before it was
            // cleared.
            _uiState.map(campo).distinctUntilChanged().filterNotNull().collect { aviso ->
                uiMessageBus?.mostrar(aviso)
                // The notice is shown before the field is cleared. Resetting it to null lets an
                // equal notice set later pass distinctUntilChanged and be shown again.
                _uiState.update(limpiar)
            }
        }
    }

    /** Nivel de inventario activo de la sesión. */
    val nivelInventario: StateFlow<NivelInventario> = sessionManager.nivelInventario

    /** Canal de archivos exportados. */
    private val exportaciones = Channel<ArchivoProductos>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each file to a single collector. BUFFERED lets exports queue while no
     * screen is collecting, instead of suspending the sender right away.
     */
    val archivoExportado: Flow<ArchivoProductos> = exportaciones.receiveAsFlow()

    /**
     * The flag is set before the permission check, so later calls do nothing even when the first
     * one found no permission.
     */
    private var cargaInicialEjecutada = false
    private var listaGeneracion = 0
    private var detalleGeneracion = 0
    private var fotosGeneracion = 0
    private var extrasGeneracion = 0
    private var categoriasGeneracion = 0
    private var bitacoraGeneracion = 0
    private var configuracionCargada = false
    private var codigoKey: String? = null
    private var crearPresentacionKey: String? = null
    private var crearUnidadKey: String? = null
    private var fotoKey: String? = null
    private var unidadesGeneracion = 0
    private var streamJob: Job? = null
    private var streamProductoId: Long? = null
    private var nuevoProductoKey: String? = null

    /**
     * Only the first call loads page 0. Calls after that, such as on recomposition or re-entry,
     * are ignored.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true

        if (!puedeVer) {
            // No load is attempted without PRODUCTOS_VER; the screen is expected to show the
            // no-permission state instead.
            _uiState.update { it.copy(sinPermiso = true) }
            return
        }
        cargar(page = 0)
    }

    /**
     * Cambia el tamaño de página, lo guarda en las preferencias y vuelve a cargar la página 0,
     * salvo durante la búsqueda por código de barras.
     */
    fun cambiarPageSize(nuevo: Int) {
        // Picking the same size again skips both the preference write and the reload.
        if (nuevo == _uiState.value.pageSize) return
        // The state is updated first, so the new size is in place before the save and the reload
        // start.
        _uiState.update { it.copy(pageSize = nuevo) }
        // The preference is saved in its own coroutine, so the reload below does not wait for it.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.PRODUCTOS, nuevo) }
        // During a barcode search, the current results are kept. The new size applies to the next
        // normal load.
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


}
