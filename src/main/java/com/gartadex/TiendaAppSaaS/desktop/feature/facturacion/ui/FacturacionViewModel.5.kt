package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FacturacionViewModel(
    private val catalogo: ProductoSyncRepositoryImpl,
) : BaseViewModel() {

    internal val _uiState = MutableStateFlow(FacturacionUiState())
    private var paginaJob: Job? = null

    /** Vuelve a leer la primera página del catálogo desde el offset 0. */
    internal fun recargarCatalogo() {
        // A slower, older read could otherwise finish last and overwrite the newer result.
        paginaJob?.cancel()
        paginaJob = viewModelScope.launch(Dispatchers.IO) {
            // Search criteria are read once when the job starts, so later edits wait for the next
            // reload.
            val st = _uiState.value
            _uiState.update {
                it.copy(
                    cargandoProductos = true,
                )
            }
            val pagina = if (st.soloCombos) {
                emptyList() // flujo de combos: el catálogo de PRODUCTOS no aplica
            } else try {
                catalogo.buscarParaVenta(st.busqueda, st.categoriaSeleccionada, 60, 0)
            } catch (e: CancellationException) {
                throw e // único caso que debe abortar: el job fue cancelado
            } catch (e: Throwable) {
                // Cualquier otro fallo del catálogo deja los productos en vacío y baja la bandera de carga.
                emptyList()
            }
            _uiState.update {
                it.copy(
                    productos = pagina.map { p -> p.toUiModel(nivelInventario, ordenPresentaciones) },
                    cargandoProductos = false,
                    hayMas = pagina.size == 60,
                )
            }
        }
    }

    /** Refresco silencioso: trae hasta el TAMAÑO ACTUAL del listado (no sólo la primera página),
     *  para no achicar el catálogo que el usuario ya expandió. Si la lectura falla, el catálogo
     *  se deja TAL CUAL estaba y sólo se baja cargandoProductos. */
    private fun refrescarCatalogoCargado() {
        // El listado del flujo de combos no se refresca.
        if (_uiState.value.soloCombos) return
        // El refresco más reciente reemplaza al anterior.
        paginaJob?.cancel()
        paginaJob = viewModelScope.launch(Dispatchers.IO) {
            val st = _uiState.value
            // Tamaño a preservar: el cargado o, como mínimo, una página.
            val tamano = maxOf(st.productos.size, 60)
            val pagina = try {
                catalogo.buscarParaVenta(st.busqueda, st.categoriaSeleccionada, tamano, 0)
            } catch (e: CancellationException) {
                throw e // único abort: job cancelado
            } catch (e: Throwable) { null }
            if (pagina != null) {
                _uiState.update {
                    it.copy(
                        productos = pagina.map { p -> p.toUiModel(nivelInventario, ordenPresentaciones) },
                        cargandoProductos = false,
                        hayMas = pagina.size == tamano,
                    )
                }
            } else {
                _uiState.update { it.copy(cargandoProductos = false) }
            }
        }
    }

}
