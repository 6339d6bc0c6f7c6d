package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.TiendaApplication
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearRevisionConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ConteosViewModel(
    application: Application,
    private val repository: ConteoRepository = ConteoRepository(),
    // Catálogo local de productos para el formulario de creación; `null` desactiva el catálogo.
    private val productoSync: ProductoSyncRepository? =
        TiendaApplication.from(application).container.productoSync,
) : BaseViewModel(application) {

    private val _uiState = MutableStateFlow(ConteosUiState())
    private var detalleGeneracion = 0

    private var busquedaJob: Job? = null
    private var busquedaGeneracion = 0

    /** Clave e intento de la última creación de revisión. */
    private var crearIntento: Pair<String, CrearRevisionConteoRequest>? = null

    /**
     * Selecciona un conteo y abre su detalle como raíz del panel, limpiando productos, captura
     * y el formulario de creación. No hace nada si hay un envío en curso.
     */
    fun seleccionar(id: Long) {
        val s = _uiState.value
        // Navigation is blocked while a creation or a capture dialog is submitting, keeping the
        // panel that started it open.
        if (s.form.isSubmitting) return
        // Mismo conteo con su detalle ya abierto → no reemitir estado ni recargar.
        if (s.selectedId == id && s.panelMode == ConteoPanelMode.DETALLE) return
        if (s.captura.dialogo?.isSubmitting == true) return
        // Bumping the search generation makes a catalog search still running discard its result
        // instead of writing into the form reset below.
        busquedaGeneracion++
        limpiarProductos()
        limpiarCaptura()
        _uiState.update {
            it.copy(
                selectedId = id,
                accionError = null,
                form = ConteoCrearFormState(),
                planLimitExceeded = null,
                infoNotice = null,
                confirmarCierre = null,
                confirmarEliminar = null,
            )
        }
        apilarRaiz(ConteoPanelMode.DETALLE)
        cargarDetalle(id, refresh = false)
    }

    /**
     * Recarga SOLO el detalle del conteo abierto, manteniéndolo visible mientras llega la
     * respuesta. No hace nada si no hay detalle abierto o ya carga.
     */
    fun refreshDetalle() {
        val s = _uiState.value
        val id = s.selectedId ?: return
        if (s.panelMode != ConteoPanelMode.DETALLE || s.isDetalleLoading) return
        cargarDetalle(id, refresh = true)
    }

    /**
     * Refresca el panel activo del conteo: productos registrados (en su página actual),
     * producto individual, lista de capturas o el detalle (vía [refreshDetalle]).
     */
    fun refreshPanel() {
        val s = _uiState.value
        when (s.panelMode) {
            ConteoPanelMode.PRODUCTOS_REGISTRADOS -> {
                if (!s.productosRegistrados.cargando) {
                    recargarProductosRegistrados(s.productosRegistrados.paginaActual)
                }
            }
            ConteoPanelMode.PRODUCTO_DEL_CONTEO -> {
                if (!s.productoDelConteo.cargando) cargarProductoDelConteo(conservar = true)
            }
            ConteoPanelMode.CAPTURA -> recargarCapturas()
            ConteoPanelMode.DETALLE -> refreshDetalle()
            else -> Unit
        }
    }

    private fun cargarDetalle(id: Long, refresh: Boolean) {
        // Each load takes a new generation, and callbacks from an older load do nothing. A slow
        // response for a previous conteo therefore never overwrites the current one.
        detalleGeneracion++
        val generacion = detalleGeneracion
        // On refresh the current detail stays visible only if it belongs to the same id; otherwise
        // the panel starts empty.
        _uiState.update {
            it.copy(
                isDetalleLoading = true,
                detalleError = null,
                detalle = if (refresh) it.detalle?.takeIf { d -> d.id == id } else null,
            )
        }
        ejecutarOperacion(
            false,
            accion = "detalleConteo",
            onSuccess = { detalle ->
                if (generacion == detalleGeneracion) {
                    _uiState.update {
                        it.copy(
                            selectedId = id,
                            detalle = detalle,
                            isDetalleLoading = false,
                            detalleError = null,
                        )
                    }
                }
            },
            onError = { e ->
                // Plan agotado → diálogo bloqueante; los errores de la carga vigente se
                // muestran en el panel de detalle.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                if (generacion == detalleGeneracion) {
                    // Only the current load writes its error, while the plan-limit dialog above is
                    // shown even for a superseded one. A blank message falls back to a fixed text.
                    _uiState.update {
                        it.copy(
                            detalleError = e.mensaje.ifBlank { "Error al cargar el conteo" },
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == detalleGeneracion) {
                    // Only the current load clears the flag, so an older load finishing late
                    // cannot hide the spinner of a newer one.
                    _uiState.update { it.copy(isDetalleLoading = false) }
                }
            },
        ) {
            repository.obtenerPorId(id)
        }
    }


    // ── Crear revisión ───────

    /** Abre el formulario de creación como raíz del panel. Las bodegas solo se recargan si
     *  aún no hay. */
    fun abrirCrear() {
        val s = _uiState.value
        if (!puedeCrearRevision || s.form.isSubmitting) return
        // Dropping the previous key and attempt means a new form never resubmits the last
        // creation.
        crearIntento = null
        // This drops any detail load still in flight, since its onSuccess would otherwise restore
        // selectedId and detalle after they are cleared here.
        detalleGeneracion++
        limpiarProductos()
        limpiarCaptura()
        // Bodega por defecto = principal activa.
        val bodegaDefault = s.bodegas.firstOrNull { it.esPrincipal && it.activo }?.id
        _uiState.update {
            it.copy(
                selectedId = null,
                detalle = null,
                detalleError = null,
                form = ConteoCrearFormState(bodegaId = bodegaDefault),
                planLimitExceeded = null,
                infoNotice = null,
                confirmarCierre = null,
                confirmarEliminar = null,
            )
        }
        apilarRaiz(ConteoPanelMode.CREAR)
        // `s` was read before the update, which leaves bodegas untouched, so this check still
        // matches the current state.
        if (s.bodegas.isEmpty()) cargarBodegas()
        // An empty query lists up to 50 products, so the selector is filled on open.
        buscarProductoCrear("")
        comprobarCatalogo()
    }

    /** Aplica un cambio al form de creación; cada cambio borra el error previo. */
    private fun updateForm(transform: (ConteoCrearFormState) -> ConteoCrearFormState) {
        // Every change passes through here, including the sincronizando flag, so a sync starting
        // or ending also clears submitError.
        _uiState.update { it.copy(form = transform(it.form).copy(submitError = null)) }
    }

    fun setFormBodega(bodegaId: Long) = updateForm { it.copy(bodegaId = bodegaId) }

    fun setFormObservacion(v: String) = updateForm { it.copy(observacion = v) }

    // ── Catálogo del selector de productos ──

    /** Avisa si el catálogo local está vacío. */
    private fun comprobarCatalogo() {
        val repositorio = productoSync ?: return
        viewModelScope.launch {
            if (repositorio.countLocal() == 0L) {
                triggerSnackbar("No hay productos sincronizados. Sincroniza el catálogo para registrar.")
            }
        }
    }

    /** Sincroniza manualmente el catálogo local de productos; no hace nada si ya hay una
     *  sincronización en curso. */
    fun sincronizarCatalogo() {
        val repositorio = productoSync ?: return
        // The flag is set before launching, so a second call made before the coroutine runs is
        // rejected.
        if (_uiState.value.form.sincronizando) return
        updateForm { it.copy(sincronizando = true) }
        viewModelScope.launch {
            // Both outcomes reset the flag; only a failure shows an error.
            repositorio.forceSync()
                .onSuccess { updateForm { it.copy(sincronizando = false) } }
                .onFailure { e ->
                    updateForm { it.copy(sincronizando = false) }
                    mostrarSnackbarError(e)
                }
        }
    }

    /** Busca en el catálogo local; una búsqueda nueva cancela la anterior. */
    fun buscarProductoCrear(query: String) {
        val repositorio = productoSync ?: return
        busquedaGeneracion++
        val gen = busquedaGeneracion
        // Cancelling may not stop the repository call before it returns, so the generation check
        // after it still guards the write.
        busquedaJob?.cancel()
        updateForm { it.copy(buscarProductos = query, buscandoProductos = true) }
        busquedaJob = viewModelScope.launch {
            // Búsqueda vacía → cualquier producto (lista completa); con texto → filtrado.
            val productos =
                if (query.isBlank()) repositorio.buscarRegistrables("", pageSize = 50)
                else repositorio.buscarRegistrables(query)
            if (gen == busquedaGeneracion) {
                // A null page yields zero pages and an empty list, replacing the previous results
                // instead of keeping them.
                val totalPaginas = productos?.totalPages ?: 0
                val items = productos?.content
                    ?.map { p ->
                        ConteoProductoUi(
                            productoId = p.id,
                            nombre = p.nombre,
                            presentacionPrincipal = "",
                            precioVentaLabel = "",
                            cantidadLabel = "",
                            miniaturaUrl = p.miniaturaUrl,
                        )
                    }.orEmpty()
                updateForm {
                    it.copy(
                        buscandoProductos = false,
                        totalPaginasCatalogo = totalPaginas,
                        productosCatalogo = items,
                    )
                }
                cargarThumbs(items)
            }
        }
    }

    /** Carga las miniaturas de [productos]. */
    private suspend fun cargarThumbs(productos: List<ConteoProductoUi>) {
        cargarThumbsDe(productos.map { it.productoId })
    }
}
