package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ConteosViewModel(
    private val conteoRepository: ConteoRepository,
    private val productoRepository: ProductoRepository,
    private val productoSync: ProductoSyncRepository? = null
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    /**
     * Descarga las URL de miniatura de los productos que aún no están en el estado.
     */
    private suspend fun cargarThumbsDe(ids: List<Long>) {
        // Without a sync repository, thumbnails are skipped entirely.
        val sync = productoSync ?: return
        // Deduplicated and filtered against thumbs already in state, so repeated ids are never
        // requested twice; an empty list returns without a remote call.
        val faltan = ids.distinct().filterNot { it in _uiState.value.thumbs }
        if (faltan.isEmpty()) return
        val thumbs = try {
            sync.obtenerUrlsThumb(faltan)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return // Best-effort: sin miniaturas no bloqueamos el flujo.
        }
        if (thumbs.isNotEmpty()) {
            _uiState.update { it.copy(thumbs = it.thumbs + thumbs) }
        }
    }

    /**
     * Busca un producto por código y lo añade al formulario de creación de conteo.
     */
    fun escanearProductoCrear(codigo: String) {
        // Scanning does nothing when no sync repository was provided.
        val sync = productoSync ?: return
        viewModelScope.launch {
            escanearProductoCrearJob(sync, codigo, this@ConteosViewModel)
        }
    }

    /** Conmuta un producto como ítem del conteo a crear. */
    fun alternarProducto(producto: ConteoProductoUi) {
        updateForm { alternarProductoFormState(producto, it) }
    }

    /** Quita un producto de la lista de ítems a crear. */
    fun quitarSeleccionado(productoId: Long) {
        updateForm { quitarSeleccionadoFormState(productoId, it) }
    }
}
