package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.TransferenciaInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class InventarioViewModel(
    private val repository: InventarioRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(InventarioUiState())

    // Contadores por sección: una respuesta solo se aplica si su ticket sigue vigente.
    private var fichaGeneracion = 0
    private var stockGeneracion = 0
    private var lotesGeneracion = 0
    private var kardexGeneracion = 0
    private var historialGeneracion = 0
    private var referenciaGeneracion = 0
    private var consumosGeneracion = 0
    private var origenGeneracion = 0
    private var presentacionesGeneracion = 0

    /**
     * Both pending attempts are cleared whenever the ficha is discarded, so they never carry over
     * to another product.
     */
    private var ajusteIntento: Triple<String, Boolean, AjusteInventarioRequest>? = null
    private var transferIntento: Pair<String, TransferenciaInventarioRequest>? = null

    /** Abre la ficha del producto y carga sus secciones. No hace nada si ya está
     * abierta para ese producto o si la ficha actual está enviando una operación. */
    fun abrirFicha(productoId: Long, nombre: String?) {
        if (!puedeVer) return
        if (_uiState.value.ficha?.productoId == productoId) return
        if (_uiState.value.ficha?.isSubmitting == true) return
        // This runs before the ficha is replaced, so no request still in flight for the previous
        // product can write into the new one.
        descartarRespuestasDeFicha()
        _uiState.update {
            it.copy(
                ficha = FichaInventario(productoId = productoId, nombreProducto = nombre)
            )
        }
        cargarFicha(productoId)
    }

    fun cerrarFicha() {
        descartarRespuestasDeFicha()
        _uiState.update {
            it.copy(ficha = null)
        }
    }

    private fun descartarRespuestasDeFicha() {
        // Bumping every counter invalidates all pending callbacks at once, including their
        // onFinally steps.
        fichaGeneracion++
        stockGeneracion++
        lotesGeneracion++
        kardexGeneracion++
        historialGeneracion++
        referenciaGeneracion++
        consumosGeneracion++
        origenGeneracion++
        presentacionesGeneracion++
        ajusteIntento = null
        transferIntento = null
    }

    /**
     * Pull-to-refresh de la ficha del producto actual. Relee todas las
     * secciones.
     *
     * No hace nada si no hay ficha abierta.
     */
    fun refreshFicha() {
        val productoId = _uiState.value.ficha?.productoId ?: return
        cargarFicha(productoId)
    }

    private fun cargarFicha(id: Long) {
        cargarStockProducto(id)
        // Reloading keeps the lotes and kardex pages being shown; page 0 is used only when there
        // is no ficha.
        cargarLotes(id, _uiState.value.ficha?.lotes?.number ?: 0)
        cargarKardex(id, _uiState.value.ficha?.kardex?.number ?: 0)
        cargarPresentaciones(id)
        cargarHistorial(id)
    }

    // --- Selector de pestańas -----------------------------------------------

    fun cambiarTab(tab: InventarioTab) {
        // La pestańa Costos solo para quien puede ver costos.
        if (tab == InventarioTab.COSTOS && !puedeVerCostos) return
        actualizarFicha { it.copy(tabActiva = tab) }
    }

    // --- Selector de presentación -------------------------------------------

    /** Selecciona la presentación a la que se expresan los mostrados de la ficha. */
    fun seleccionarPresentacion(id: Long?) = actualizarFicha {
        it.copy(presentacionSeleccionadaId = id)
    }

    /** Aplica [transform] a la ficha abierta; sin ficha el estado no cambia. */
    private fun actualizarFicha(transform: (FichaInventario) -> FichaInventario) {
        _uiState.update { s ->
            val ficha = s.ficha ?: return@update s
            s.copy(ficha = transform(ficha))
        }
    }

    private fun actualizarFichaDe(
        productoId: Long,
        transform: (FichaInventario) -> FichaInventario
    ) {
        _uiState.update { s ->
            val ficha = s.ficha?.takeIf { it.productoId == productoId } ?: return@update s
            s.copy(ficha = transform(ficha))
        }
    }

    // --- Stock por producto --------------------------------------------------

    fun reintentarStock() = _uiState.value.ficha?.let { cargarStockProducto(it.productoId) }

    private fun cargarStockProducto(id: Long) {
        // Each load takes a fresh ticket, so a response from an earlier load of this section, or
        // one made before the ficha was discarded, is ignored.
        val ticket = ++stockGeneracion
        actualizarFichaDe(id) { it.copy(isLoadingStock = true, errorStock = null) }
        ejecutarOperacion(
            mostrarCarga = false,
            nombreOperacion = "stockPorProducto",
            onSuccess = { pagina ->
                if (ticket == stockGeneracion) {
                    actualizarFichaDe(id) { it.copy(stockBodegas = pagina.content) }
                }
            },
            onError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                if (ticket == stockGeneracion) {
                    actualizarFichaDe(id) {
                        it.copy(
                            errorStock = error.mensaje.ifBlank { "Error al cargar stock del producto" }
                        )
                    }
                }
            },
            onFinally = {
                if (ticket == stockGeneracion) {
                    // The flag is cleared only by the newest load, so a slow older request cannot
                    // hide the spinner of a load still running.
                    actualizarFichaDe(id) { it.copy(isLoadingStock = false) }
                }
            }
        ) {
            // Only the first page of 50 warehouse rows is requested.
            repository.stockPorProducto(id, 0, 50)
        }
    }

    // --- Lista de lotes ------------------------------------------------------

    /** Cambia el filtro de estado de la pestańa Lotes y vuelve a consultar
     * el backend desde la página 0. */
    fun filtrarLotes(filtro: FiltroLotes) {
        val ficha = _uiState.value.ficha ?: return
        if (filtro == ficha.filtroLotes) return
        actualizarFicha { it.copy(filtroLotes = filtro) }
        // The product id comes from the snapshot read before the filter update, which does not
        // change it.
        cargarLotes(ficha.productoId, page = 0)
    }

    /** Navega a la página [page] de la lista de lotes (0-indexado). Las páginas
     * negativas se ignoran. */
    fun cargarPaginaLotes(page: Int) {
        val ficha = _uiState.value.ficha ?: return
        if (page < 0) return
        cargarLotes(ficha.productoId, page)
    }

    fun reintentarLotes() = _uiState.value.ficha?.let {
        cargarLotes(it.productoId, it.lotes.number)
    }

}
