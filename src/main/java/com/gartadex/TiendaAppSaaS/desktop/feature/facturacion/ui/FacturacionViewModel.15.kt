package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FacturacionViewModel(
    private val ventaLocalRepository: VentaLocalRepository
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(FacturacionUiState())
    private var configuracion: ConfiguracionVentas = ConfiguracionVentas()
    private val carritoMutex = Mutex()

    private fun cargarPedidosDesdeBase(uuidAEnfocar: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val pedidos = ventaLocalRepository.cargarPedidos(getUsuarioEmpresaId())
                if (pedidos.isNotEmpty()) {
                    _uiState.update { estado ->
                        // Focus the requested order, or keep the one that was active before reloading
                        val actualId = estado.pedidos.getOrNull(estado.pedidoActivoIndex)?.id
                        val idObjetivo = uuidAEnfocar ?: actualId
                        val indice = pedidos.indexOfFirst { it.id == idObjetivo }
                        // If the target order is no longer stored, the first order becomes active.
                        val idxActivo = if (indice >= 0) indice else 0
                        estado.copy(
                            isLoading = false,
                            pedidos = pedidos,
                            pedidoActivoIndex = idxActivo
                        )
                    }
                } else {
                    // With nothing stored, one order is created so the screen always has an active
                    // order at index 0.
                    val nuevoUuid = ventaLocalRepository.crearPedido(
                        TipoPedido.PEDIDO,
                        getUsuarioEmpresaId(),
                        configuracion.tipoVenta
                    )
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            pedidos = listOf(PedidoUiModel(id = nuevoUuid, etiqueta = "Pedido 1")),
                            pedidoActivoIndex = 0
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic catch below does not swallow it and the
                // coroutine still stops when viewModelScope is cancelled.
                throw e
            } catch (e: Exception) {
                log.severe("cargarPedidosDesdeBase() ${e.message}")
                // On failure, pedidos, pedidoActivoIndex and isLoading keep their previous values.
                _uiState.update {
                    it.copy(
                        errorFotos = e.message ?: "No se pudo abrir la base local"
                    )
                }
            }
        }
    }

    fun consumirPedidoRegistrado() {
        viewModelScope.launch(Dispatchers.IO) {
            // The lock keeps calls from running at the same time, so two calls cannot both find no
            // orders and each create one.
            carritoMutex.withLock {
                try {
                    var pedidos = ventaLocalRepository.cargarPedidos(getUsuarioEmpresaId())
                    if (pedidos.isEmpty()) {
                        ventaLocalRepository.crearPedido(
                            TipoPedido.PEDIDO,
                            getUsuarioEmpresaId(),
                            configuracion.tipoVenta
                        )
                        // The list is read again so the new order appears as the repository stores
                        // it.
                        pedidos = ventaLocalRepository.cargarPedidos(getUsuarioEmpresaId())
                    }
                    _uiState.update {
                        it.copy(
                            pedidos = pedidos,
                            pedidoActivoIndex = pedidos.lastIndex.coerceAtLeast(0)
                        )
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    log.severe("consumirPedidoRegistrado() ${e.message}")
                }
            }
        }
    }

}
