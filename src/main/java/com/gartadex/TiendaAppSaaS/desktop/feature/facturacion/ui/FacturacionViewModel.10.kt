package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FacturacionViewModel(
    private val catalogo: ProductoSyncRepositoryImpl
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FacturacionUiState())

    /**
     * One buffered slot lets tryEmit hand an event to a slow collector without suspending; a
     * further event while that slot is full is dropped.
     */
    private val _events = MutableSharedFlow<FacturacionEvent>(extraBufferCapacity = 1)

    fun agregarPorCodigoBarras(codigo: String) {
        // Scans during initialization are discarded, not queued.
        if (_uiState.value.inicializando) return
        viewModelScope.launch(Dispatchers.IO) {
            val resultado = catalogo.buscarPorCodigoBarras(codigo)
            if (resultado == null) {
                _events.tryEmit(FacturacionEvent.BarcodeNoEncontrado)
                return@launch
            }

            val (producto, presentacion) = resultado
            // Blocked products never reach the cart.
            if (producto.ventaBloqueada) {
                _events.tryEmit(
                    FacturacionEvent.BarcodeBloqueado(producto.nombre, producto.ventaBloqueadaMotivo)
                )
                return@launch
            }

            val conPresentaciones =
                catalogo.obtenerProductoConPresentaciones(producto.id)
                    ?.let { it.toUiModel(nivelInventario, ordenPresentaciones) }

            val presentacionUi =
                conPresentaciones?.presentaciones?.firstOrNull { it.id == presentacion.id }

            // A barcode whose presentation is missing from the reloaded product is reported as not
            // found rather than added.
            if (conPresentaciones == null || presentacionUi == null) {
                _events.tryEmit(FacturacionEvent.BarcodeNoEncontrado)
                return@launch
            }

            // Agrega una unidad de la presentación escaneada.
            agregarItemConCantidad(conPresentaciones, presentacionUi.id, 1.0)
            _events.tryEmit(FacturacionEvent.BarcodeEncontrado(producto.nombre))
        }
    }
}
