package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request.CrearRevisionConteoRequest
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ConteosViewModel(
    private val repository: ConteoRepository,
    private val bodegaRepository: BodegaRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    /**
     * Each *Generacion counter is bumped to start or cancel a load, and a callback applies its
     * result only if its ticket still equals the counter. Bumping without starting a new load
     * makes any pending result of that kind be discarded.
     */
    private var detalleGeneracion = 0
    private var bodegasGeneracion = 0
    private var busquedaGeneracion = 0
    private var busquedaJob: Job? = null
    private var productosRegGeneracion = 0
    private var participantesGeneracion = 0
    private var productoGeneracion = 0
    private var presentacionesGeneracion = 0
    private var productosRegJob: Job? = null
    /**
     * Reset to null in cerrarPanel.
     */
    private var crearIntento: Pair<String, CrearRevisionConteoRequest>? = null
    /**
     * Reset to null in limpiarProductos, so closing the panel also clears it.
     */
    private var registroIntento: Pair<String, Triple<Long, Decimal, Long>>? = null

    /** Carga las bodegas; si ya se están cargando es no-op. El ticket descarta el resultado de una
     * carga anterior que termine después de una más reciente. */
    fun cargarBodegas() {
        if (_uiState.value.bodegasLoading) return
        val ticket = ++bodegasGeneracion
        _uiState.update { it.copy(bodegasLoading = true, bodegasError = null) }
        ejecutarOperacion(
            isLoading = false,
            tag = "bodegasConteo",
            onSuccess = {
                if (ticket == bodegasGeneracion) {
                    _uiState.update { s -> s.copy(bodegas = it, bodegasLoading = false, bodegasCargadas = true) }
                }
            },
            onError = {
                if (ticket == bodegasGeneracion) {
                    // Leaves bodegasCargadas false after a failure, with the previous bodegas list
                    // kept.
                    _uiState.update { s -> s.copy(bodegasLoading = false, bodegasCargadas = false) }
                }
            },
            onFinally = {
                if (ticket == bodegasGeneracion) {
                    _uiState.update { s -> s.copy(bodegasLoading = false) }
                }
            },
            block = { bodegaRepository.listar() },
        )
    }

    private fun apilar(modo: ConteoPanelMode) {
        _uiState.update { it.copy(pila = it.pila + modo) }
    }

    /** Reemplaza toda la pila por [modo] y cierra los filtros. */
    private fun apilarRaiz(modo: ConteoPanelMode) {
        _uiState.update { it.copy(pila = listOf(modo), mostrarFiltros = false) }
    }

    /** Cierra el panel completo, salvo que haya un envío en curso en alguno de sus diálogos. */
    fun cerrarPanel() {
        // While any dialog is submitting, closing is a no-op and all state, including counters and
        // jobs, is left untouched.
        val s = _uiState.value
        if (s.form.isSubmitting) return
        if (s.anular?.isSubmitting == true) return
        if (s.confirmar?.isConfirmando == true) return
        if (s.siembra.isSembrando) return
        if (s.registro?.isSubmitting == true) return
        if (s.confirmarItem?.isSubmitting == true) return
        if (s.captura.dialogo?.isSubmitting == true) return
        // Bumping these drops any pending detail or search result, so it cannot reappear after the
        // panel is closed.
        detalleGeneracion++
        busquedaGeneracion++
        busquedaJob?.cancel()
        crearIntento = null
        limpiarProductos()
        limpiarCaptura()
        _uiState.update {
            it.copy(
                selectedId = null,
                pila = emptyList(),
                mostrarFiltros = false,
                detalle = null,
                anular = null,
                confirmar = null,
                form = ConteoCrearFormState(),
                registro = null,
                confirmarItem = null,
                detalleError = null,
                accionMensaje = null,
            )
        }
    }

    /** Retrocede un nivel: primero cierra filtros o el selector abierto, luego desapila el panel. */
    fun volver() {
        // The order matters: overlays (list filters, product filters, the capture selector) close
        // before any panel level is popped.
        val s = _uiState.value
        if (s.mostrarFiltros) {
            cerrarFiltros()
            return
        }
        if (s.productosRegistrados.mostrarFiltros) {
            cerrarFiltrosProductosRegistrados()
            return
        }
        if (s.panelMode == ConteoPanelMode.CAPTURA &&
            s.captura.selectorQuery.isNotEmpty() &&
            s.captura.dialogo == null
        ) {
            limpiarSelector()
            return
        }
        // With one level or none left, going back closes the whole panel, with the submission
        // guards of cerrarPanel.
        if (s.pila.size <= 1) {
            cerrarPanel()
            return
        }
        // A submitting form or capture dialog blocks popping its level; the top level is handled
        // above.
        if (s.panelMode == ConteoPanelMode.CREAR && s.form.isSubmitting) return
        if (s.panelMode == ConteoPanelMode.CAPTURA && s.captura.dialogo?.isSubmitting == true) return
        when (s.panelMode) {
            ConteoPanelMode.PRODUCTOS_REGISTRADOS -> {
                productosRegGeneracion++
                participantesGeneracion++
                productosRegJob?.cancel()
                _uiState.update { it.copy(productosRegistrados = ProductosRegistradosState()) }
            }
            ConteoPanelMode.PRODUCTO_DEL_CONTEO -> {
                productoGeneracion++
                _uiState.update { it.copy(productoDelConteo = ProductoDelConteoState()) }
            }
            ConteoPanelMode.CAPTURA -> {
                val hubo = s.captura.huboCapturas
                limpiarCaptura()
                // Solo se recarga el detalle si en la captura se registró algo.
                s.selectedId?.takeIf { hubo }?.let { cargarDetalle(it, true) }
            }
            else -> Unit
        }
        // The level is popped only after its own state is reset, so its pending loads are already
        // invalidated.
        _uiState.update { it.copy(pila = it.pila.dropLast(1)) }
    }

    private fun limpiarProductos() {
        productosRegGeneracion++
        participantesGeneracion++
        productoGeneracion++
        presentacionesGeneracion++
        productosRegJob?.cancel()
        registroIntento = null
        _uiState.update {
            it.copy(
                productosRegistrados = ProductosRegistradosState(),
                productoDelConteo = ProductoDelConteoState(),
            )
        }
    }

    fun abrirFiltros() {
        _uiState.update { it.copy(mostrarFiltros = true) }
    }

    fun cerrarFiltros() {
        _uiState.update { it.copy(mostrarFiltros = false) }
    }

    /** Aplica el borrador de filtros y recarga la lista solo si algo cambió. */
    fun aplicarFiltros(draft: ConteoListaFiltroDraft) {
        val s = _uiState.value
        val desde = draft.desde
        val hasta = draft.hasta
        // Must be computed before the update below, which overwrites these fields with the draft.
        val sinCambios = s.bodegaId == draft.bodegaId &&
            s.soloMias == draft.soloMias &&
            s.desde == desde &&
            s.hasta == hasta
        _uiState.update {
            it.copy(
                bodegaId = draft.bodegaId,
                soloMias = draft.soloMias,
                desde = desde,
                hasta = hasta,
                mostrarFiltros = false,
            )
        }
        if (!sinCambios) cargar(0)
    }

    fun limpiarFiltros() {
        // With no extra filters there is nothing to reset, so the list is not reloaded.
        if (!_uiState.value.hayFiltrosExtra) {
            cerrarFiltros()
            return
        }
        _uiState.update {
            it.copy(
                bodegaId = null,
                soloMias = false,
                desde = null,
                hasta = null,
                mostrarFiltros = false,
            )
        }
        cargar(0)
    }

    fun quitarFiltro(campo: ConteoFiltroCampo) {
        _uiState.update {
            when (campo) {
                ConteoFiltroCampo.BODEGA -> it.copy(bodegaId = null)
                ConteoFiltroCampo.SOLO_MIAS -> it.copy(soloMias = false)
                ConteoFiltroCampo.FECHA -> it.copy(desde = null, hasta = null)
            }
        }
        // Reloads from page 0 even if the removed filter was already empty.
        cargar(0)
    }

    /** True si tocar la fila debe abrir directamente la captura de un conteo inicial en borrador. */
    fun irACapturaDesdeLista(item: ConteoResumenResponse): Boolean =
        !puedeVerResumen && puedeCapturar && item.tipo == "INICIAL" && item.estado == "BORRADOR"

    fun abrirDesdeLista(item: ConteoResumenResponse) {
        if (irACapturaDesdeLista(item)) {
            abrirCapturaInicial(item.id)
        } else {
            seleccionar(item.id)
        }
    }

    fun abrirRegistroDesdeLista(item: ConteoResumenResponse) {
        // Unlike abrirDesdeLista, every INICIAL count opens capture regardless of state or
        // permissions.
        if (item.tipo == "INICIAL") {
            abrirCapturaInicial(item.id)
        } else {
            seleccionar(item.id)
        }
    }
}
