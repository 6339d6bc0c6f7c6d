package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * ViewModel para el módulo de Facturación en Desktop.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class FacturacionViewModel : BaseViewModel() {

    private val ventaLocalRepository = VentaLocalRepository()

    private val _uiState = kotlinx.coroutines.flow.MutableStateFlow(FacturacionUiState())

    private var configuracion: ConfiguracionVentas = ConfiguracionVentasLocalSource().obtener()

    private val carritoMutex = Mutex()

    // ── Edición de carrito (con protección Mutex) ──

    fun setPedidoActivo(index: Int) {
        _uiState.update { it.copy(pedidoActivoIndex = index) }
    }

    /** Aplica la acción sobre una línea del pedido activo bajo el mutex y recarga el pedido. */
    private fun modificarLinea(
        lineaId: String,
        accion: suspend (pedidoUUID: String, lineaIdLong: Long, item: ItemPedidoUiModel) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The lock serializes line edits, so each action and its reload finish before the next
            // edit reads the active order.
            carritoMutex.withLock {
                val pedido = _uiState.value.pedidoActivo
                val item = pedido.items.find { it.lineaId == lineaId }
                // A missing line or a non-numeric lineaId skips the action and the reload with no
                // error.
                val lineaIdLong = lineaId.toLongOrNull()
                if (item != null && lineaIdLong != null) {
                    accion(pedido.id, lineaIdLong, item)
                    recargarPedidoActivo()
                }
            }
        }
    }

    // ── Gestión de pedidos/cotizaciones ──

    /** Crea una nueva pestaña en la base local y la enfoca. */
    fun agregarPedido(tipo: TipoPedido = TipoPedido.PEDIDO) {
        viewModelScope.launch(Dispatchers.IO) {
                val nuevoLocalUUID = ventaLocalRepository.crearPedido(tipo, getUsuarioEmpresaId(), configuracion.tipoVenta)
                _uiState.update { state ->
                    val prefijo = if (tipo == TipoPedido.COTIZACION) "Cotización" else "Pedido"
                    val conteo = state.pedidos.count { it.tipo == tipo } + 1
                    // Existing titles are renumbered before appending, so the new title follows
                    // on. With two PEDIDO tabs and one COTIZACION tab, a new PEDIDO becomes
                    // "Pedido 3".
                    val nuevaLista = state.pedidos.renumerarPedidos() + PedidoUiModel(nuevoLocalUUID, tipo, "$prefijo $conteo")
                    state.copy(pedidos = nuevaLista, pedidoActivoIndex = nuevaLista.lastIndex)
                }
            }

    }

    fun eliminarPedido(index: Int) {
        viewModelScope.launch(Dispatchers.IO) {
                val state = _uiState.value
                // The last remaining tab is never deleted.
                if (state.pedidos.size <= 1) return@launch
                val pedido = state.pedidos.getOrNull(index) ?: return@launch
                
                ventaLocalRepository.eliminarPedido(pedido.id)
                _uiState.update { s ->
                    val nuevaListaLocal = s.pedidos.filterNot { it.id == pedido.id }
                    s.copy(
                        pedidos = nuevaListaLocal.renumerarPedidos(),
                        pedidoActivoIndex = s.pedidoActivoIndex.coerceAtMost(nuevaListaLocal.lastIndex)
                    )
                }
            }

    }

    fun recargarPedidos(uuidAEnfocar: String? = null) {
        cargarPedidosDesdeBase(uuidAEnfocar)
    }

}

/** Produce siempre los títulos con consecutivo real: "Pedido 1", "Pedido 2", ... */
private fun List<PedidoUiModel>.renumerarPedidos(): List<PedidoUiModel> =
    run {
        var conteoPedido = 0
        var conteoCotizacion = 0
        // Each type keeps its own counter in list order, so pedidos and cotizaciones both start at
        // 1.
        map { p ->
            when (p.tipo) {
                TipoPedido.PEDIDO -> p.copy(titulo = "Pedido ${++conteoPedido}")
                TipoPedido.COTIZACION -> p.copy(titulo = "Cotización ${++conteoCotizacion}")
            }
        }
    }
