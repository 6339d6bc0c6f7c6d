package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class FacturacionViewModel(
    private val catalogo: ProductoSyncRepositoryImpl,
    private val combosRepo: ComboSyncRepositoryImpl? = null,
) : BaseViewModel() {

    companion object {
        val log: Logger = Logger.getLogger(FacturacionViewModel::class.java.simpleName)
    }

    private val _uiState = MutableStateFlow(FacturacionUiState())

    // region Catálogo progresivo
    // ── Catálogo progresivo (skip/limit) ──

    /** Job activo de la paginación del catálogo. */
    private var paginaJob: Job? = null

    /**
     * Carga la siguiente página (60 filas) del catálogo y la apendea a `productos`. La página
     * se filtra según `busqueda` y `categoriaSeleccionada`.
     *
     * No-op si:
     *  - Ya hay una carga en curso.
     *  - La última página reportó menos de 60 (catálogo agotado).
     */
    fun cargarMasProductos() {
        val st = _uiState.value
        if (st.cargandoCatalogo || !st.hayMasProductos) return
        // The state flags alone can miss a job that has launched but not yet set cargandoCatalogo,
        // so the job is checked too.
        if (paginaJob?.isActive == true) return

        // The query uses the state read before launch, so the offset is the number of products
        // loaded at that moment. For example, 120 loaded products request rows 120 to 179.
        paginaJob = viewModelScope.launch(Dispatchers.IO) {
            _uiState.update { it.copy(cargandoCatalogo = true) }
            // A cancelled job rethrows its cancellation so it never writes state. Any other
            // failure counts as an empty page.
            val pagina = runCatching {
                catalogo.buscarParaVenta(
                    st.busqueda,
                    st.categoriaSeleccionada,
                    60,
                    st.productos.size
                )
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                // An empty page sets hayMasProductos to false, so one failed load stops further
                // paging until that flag is set again.
                emptyList()
            }
            _uiState.update {
                it.copy(
                    cargandoCatalogo = false,
                    productos = it.productos + pagina.map { p -> p.toUiModel(nivelInventario, ordenPresentaciones) },
                    hayMasProductos = pagina.size == 60
                )
            }
        }
    }
    // endregion

    // region Acciones del catálogo y buscador
    // ── Acciones ─────────────────────────────────────────────────────────────

    /** Job activo del buscador. */
    private var buscadorJob: Job? = null

    fun setBusqueda(query: String) {
        _uiState.update { it.copy(busqueda = query) }
    }

    /** "Todos" limpia el filtro de categoría; elegir una categoría sale del modo solo-combos. */
    fun setCategoria(categoria: String?) {
        _uiState.update {
            it.copy(
                categoriaSeleccionada = if (categoria == "Todos") null else categoria,
                modoSoloCombos = false
            )
        }
    }

    /** Abre el overlay del buscador con query vacío. */
    fun abrirBuscador() {
        setBusquedaBuscador("")
    }

    fun cerrarBuscador() {
        // The job is cancelled before clearing, so an in-flight search cannot refill the closed
        // overlay.
        buscadorJob?.cancel()
        _uiState.update {
            it.copy(
                busquedaBuscador = "",
                resultadosBuscador = emptyList(),
                sugerenciasBuscador = emptyList(),
                buscadorCargando = false
            )
        }
    }

    fun setBusquedaBuscador(texto: String) {
        _uiState.update { it.copy(busquedaBuscador = texto, buscadorCargando = true) }
        // Each keystroke cancels the previous search, so a slower, older query cannot overwrite
        // newer results.
        buscadorJob?.cancel()
        buscadorJob = viewModelScope.launch(Dispatchers.IO) {
            val resultados = runCatching {
                // The overlay ignores the category filter and always returns only the first 60
                // matches.
                catalogo.buscarParaVenta(texto, null, 60, 0)
            }.getOrElse { error ->
                if (error is CancellationException) throw error
                emptyList()
            }
            _uiState.update {
                it.copy(
                    buscadorCargando = false,
                    resultadosBuscador = resultados.map { p -> p.toUiModel(nivelInventario, ordenPresentaciones) }
                )
            }
        }
    }

    /**
     * Búsqueda exacta por código de barras desde el campo del Buscador.
     *
     * Si encuentra el producto lo devuelve en `resultadosBuscador` y limpia el texto del
     * buscador; si no, conserva el texto y deja los resultados vacíos.
     */
    fun buscarPorBarcodeBuscador(codigo: String) {
        buscadorJob?.cancel()
        buscadorJob = viewModelScope.launch(Dispatchers.IO) {
            _uiState.update { it.copy(buscadorCargando = true) }
            val producto = runCatching {
                catalogo.buscarPorCodigoBarras(codigo)
            }.getOrNull()?.let { (p, _) ->
                catalogo.obtenerProductoConPresentaciones(p.id)?.toUiModel(nivelInventario, ordenPresentaciones)
            }
            _uiState.update {
                it.copy(
                    buscadorCargando = false,
                    busquedaBuscador = if (producto != null) "" else it.busquedaBuscador,
                    resultadosBuscador = listOfNotNull(producto),
                    sugerenciasBuscador = emptyList()
                )
            }
        }
    }
    // endregion

    // region Toggle catálogo: Productos ↔ Combos
    // ── Toggle catálogo Productos ↔ Combos ───────────────────────────

    /** Indica si el módulo Combos está disponible. */
    val conCombos: Boolean get() = combosRepo != null

    /**
     * Activa modo "solo-combos": limpia la categoría seleccionada y carga los combos
     * en segundo plano. No carga nada si [conCombos] == false.
     */
    fun setSoloCombos() {
        // The state switches to combo mode even when combosRepo is null; only the sync is skipped.
        _uiState.update { it.copy(categoriaSeleccionada = null, modoSoloCombos = true) }
        val repo = combosRepo ?: return
        // The sync job is not stored, so closing the buscador or reopening combo mode never
        // cancels it.
        viewModelScope.launch(Dispatchers.IO) { repo.sincronizar() }
    }
    // endregion

    // region Combos del catálogo
    // ── Combos del catálogo ────────────────────────────

    /** Combos disponibles para mostrar en el catálogo de venta. */
    val combosCatalogo: StateFlow<List<ComboUiModel>> =
        MutableStateFlow(emptyList())
    // endregion
}
