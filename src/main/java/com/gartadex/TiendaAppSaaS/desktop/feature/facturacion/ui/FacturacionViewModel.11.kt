package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.PrecioVolumenCalculator
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FacturacionViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
) : BaseViewModel() {

    internal val _uiState = MutableStateFlow(FacturacionUiState())

    private val carritoMutex = Mutex()

    fun agregarItemConCantidad(
        producto: ProductoUiModel,
        presentacionId: Long,
        cantidad: Double,
        descuentoPct: Double = 0.0,
    ) {
        // An unknown presentation id drops the request without adding anything.
        val pres = producto.presentaciones.firstOrNull { it.id == presentacionId } ?: return
        // Adds are ignored while the state is still initializing.
        if (_uiState.value.inicializando) return
        viewModelScope.launch(Dispatchers.IO) {
            // The lock keeps the duplicate lookup and the insert or increment together, so two
            // quick adds of the same product cannot both create a new line.
            carritoMutex.withLock {
                val pedido = _uiState.value.pedidoActivo

                // With INCREMENTAR, an existing line for the same product and presentation gets its quantity raised
                val existentePorProducto: Long? = if (getComportamientoDuplicado() == ComportamientoItemDuplicado.INCREMENTAR) {
                    ventaLocalRepository.buscarDetalleExistente(pedido.id, producto.id, presentacionId)
                } else null
                if (existentePorProducto != null) {
                    // The new total comes from the in-memory order. If the line is not there, the
                    // stored quantity becomes just the added amount.
                    val cantidadActual = pedido.items.firstOrNull { it.lineaId == existentePorProducto.toString() }?.cantidad ?: 0.0
                    ventaLocalRepository.incrementarCantidad(pedido.id, existentePorProducto, cantidadActual + cantidad)
                    recargarPedidoActivo()
                    return@launch
                }

                val precioCalculado = PrecioVolumenCalculator.calcular(
                    cantidad = cantidad,
                    precioBase = pres.precio,
                    precioOriginal = pres.precioOriginal,
                    permitirDescuento = pres.permitirDescuento,
                    activarDescuentoAutomatico = pres.activarDescuentoAutomatico,
                    precioDescuentoAutomatico = pres.precioDescuento,
                    cantidadMinimaDescuento = pres.cantidadMinDescuentoAut,
                )

                val tienePctManual = descuentoPct != 0.0
                // The manual percent is applied on top of the volume price. For example, 200 at
                // 10% gives 180.
                val precioFinal = if (tienePctManual) precioCalculado.precioUnitario * (1 - descuentoPct / 100.0) else precioCalculado.precioUnitario

                // Each unit label falls back to the other when blank.
                val abreviatura = pres.unidadAbreviatura.ifBlank { pres.unidadNombre }
                val unitName    = pres.unidadNombre.ifBlank { pres.unidadAbreviatura }
                val item = ItemPedidoUiModel(
                    productoId = producto.id, presentacionId = presentacionId,
                    nombreProducto = producto.nombre, nombreTicket = producto.nombreFacturacion,
                    codigoInterno = producto.codigoInterno, imagenUrl = producto.urlImagenThumb,
                    precioUnitario = precioFinal, cantidad = cantidad,
                    unidadAbreviatura = abreviatura, unidadNombre = unitName, nombrePresentacion = pres.nombre,
                    factorConversion = pres.factorConversion,
                    precioOriginal = pres.precioOriginal,
                    tipoPrecioAplicado = precioCalculado.tipoPrecio,
                    precioBaseUnitario = precioFinal,
                    precioDescuentoAut = pres.precioDescuento,
                    descuentoAutActivo = pres.activarDescuentoAutomatico && !tienePctManual,
                    cantMinAut = pres.cantidadMinDescuentoAut,
                )
                ventaLocalRepository.agregarItem(pedido.id, item)
                recargarPedidoActivo()
            }
        }
    }

}
