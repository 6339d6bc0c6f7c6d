package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import java.util.logging.Logger
import kotlin.collections.lastIndex
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class FacturacionViewModel(
    private val catalogo: ProductoSyncRepositoryImpl,
    private val ventaLocalRepository: VentaLocalRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FacturacionUiState())

    /**
     * Recarga los pedidos del repositorio local y ajusta el índice del pedido activo
     * para que no quede fuera de rango. Si no hay pedidos, el estado no cambia.
     */
    private suspend fun recargarPedidoActivo() {
        // Loading happens before update because update may rerun its lambda when another write
        // lands first, and that lambda cannot suspend.
        val pedidos = ventaLocalRepository.cargarPedidos(usuarioEmpresaId)
        _uiState.update { state ->
            if (pedidos.isEmpty()) return@update state
            // Clamps an index left past the end by a shorter list, e.g. index 4 with 3 orders
            // becomes 2.
            val newIndex = state.pedidoActivoIndex.coerceAtMost(pedidos.lastIndex)
            state.copy(pedidos = pedidos, pedidoActivoIndex = newIndex)
        }
    }

    // ── Helpers privados ─────────────────────────────────────────────────────

    // Devuelve el producto desde la caché o lo carga del catálogo; los fallos se guardan como null.
    private suspend fun mapearCombosProducto(
        cache: MutableMap<Long, ProductoUiModel?>,
        model: FacturacionViewModel,
        id: Long
    ): ProductoUiModel? = cache.getOrPut(id) {
        // getOrPut treats a cached null as absent, so a null result is looked up again on the next
        // call.
        model.runCatching {
            catalogo.obtenerProductoConPresentaciones(id)
                ?.let { producto -> producto.toUiModel(nivelInventario, ordenPresentaciones) }
        }.getOrNull()
    }

    companion object {
        val log: Logger = Logger.getLogger(FacturacionViewModel::class.java.name)
    }
}
