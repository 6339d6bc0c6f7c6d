package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel del catálogo de productos: búsqueda del listado, búsqueda por
 * código de barras, modo de vista, visibilidad de costos y panel de filtros.
 */
class ProductoViewModel(
    private val repository: ProductoRepository,
    private val preferencias: PreferenciasListado?,
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(ProductoUiState())

    /**
     * Versión de la lista actual; cada carga que reemplaza items la
     * incrementa, y los resultados que llegan de una versión anterior
     * se descartan.
     */
    private var listaGeneracion = 0

    fun setViewMode(mode: ProductosViewMode) {
        _uiState.update { it.copy(viewMode = mode) }
        // With null preferencias the choice applies only to this instance and is not stored.
        viewModelScope.launch { preferencias?.guardarVistaProductos(mode.name) }
    }

    fun toggleCostosVisibles() {
        // The toggled value is computed once so the shown and persisted values agree.
        val nuevo = !_uiState.value.costosVisibles
        _uiState.update { it.copy(costosVisibles = nuevo) }
        viewModelScope.launch { preferencias?.guardarCostosProductosVisibles(nuevo) }
    }

    fun updateBusqueda(texto: String) {
        _uiState.update { it.copy(busqueda = texto, avisoBusqueda = null) }
    }

    fun cerrarAvisoBusqueda() {
        _uiState.update { it.copy(avisoBusqueda = null) }
    }

    fun buscar() {
        // Trims and collapses inner whitespace, e.g. "  coca   cola " becomes "coca cola". Blank
        // input does nothing, and a single character only shows the notice.
        val texto = _uiState.value.busqueda.trim().replace(Regex("\\s+"), " ")
        if (texto.isEmpty()) return
        if (texto.length < 2) {
            _uiState.update {
                it.copy(avisoBusqueda = "El texto de búsqueda es muy corto para encontrar coincidencias")
            }
            return
        }
        // The filters and page are saved only when no search is applied yet, so chained searches
        // keep the pre-search state. A new search starts from default filters.
        _uiState.update {
            // Al entrar a una búsqueda se guardan los filtros y la página vigentes
            val entrando = it.busquedaAplicada.isEmpty()
            it.copy(
                busqueda = texto,
                busquedaAplicada = texto,
                avisoBusqueda = null,
                filtros = if (entrando) ProductoFiltros() else it.filtros,
                filtrosAntesDeBuscar = if (entrando) it.filtros else it.filtrosAntesDeBuscar,
                paginaAntesDeBuscar = if (entrando) it.page.number else it.paginaAntesDeBuscar,
            )
        }
        // Text matching the barcode pattern uses the barcode lookup. Anything else reloads the
        // listing from page 0.
        if (PATRON_CODIGO_BARRAS.matches(texto)) buscarPorBarcode(texto) else cargar(0)
    }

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

    fun limpiarBusqueda() {
        // The page to restore is read from this snapshot, taken before the update below.
        val s = _uiState.value
        // With no applied search, only the typed text is cleared and nothing is reloaded.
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
        cargar(s.paginaAntesDeBuscar)
    }

    private fun buscarPorBarcode(codigo: String) {
        // Bumping the generation makes any earlier listing or barcode request still in flight drop
        // its result, because its ticket no longer matches.
        listaGeneracion++
        val ticket = listaGeneracion
        val consulta = "barras:$codigo"
        _uiState.update { it.copy(cargando = true, mensaje = null) }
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

    fun abrirFiltro() {
        _uiState.update { it.copy(mostrarFiltro = true, filtroDraft = it.filtros) }
        // Read after the update. Categories load only when a department is selected and none are
        // cached.
        val s = _uiState.value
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
}
