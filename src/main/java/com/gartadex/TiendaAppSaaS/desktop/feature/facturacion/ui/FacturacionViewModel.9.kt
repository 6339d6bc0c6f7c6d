package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.ComboExploder
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FacturacionViewModel(
    private val catalogo: ProductoSyncRepositoryImpl,
    private val ventaLocalRepository: VentaLocalRepository,
    private val combosRepo: ComboSyncRepositoryImpl?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(FacturacionUiState())

    /**
     * tryEmit never suspends; once 16 events wait on a slow collector, further events are dropped.
     */
    private val _events = MutableSharedFlow<FacturacionEvent>(extraBufferCapacity = 16)

    private val carritoMutex = Mutex()

    /**
     * Agrega un surtido de reparto manual como [ItemPedidoUiModel] del pedido
     * activo. El nombre combina "combo - nivel".
     */
    fun agregarSurtido(intent: RepartoSurtidoIntent) {
        // While inicializando is set, the request is dropped, not queued.
        if (_uiState.value.inicializando) return
        viewModelScope.launch(Dispatchers.IO) {
            // The lock covers reading the active order, inserting the item and reloading, so
            // concurrent cart changes that use this mutex cannot interleave.
            carritoMutex.withLock {
                val pedido = _uiState.value.pedidoActivo
                val nombre = "${intent.nombreCombo} - ${intent.nombreNivel}"
                ventaLocalRepository.agregarItem(pedido.id, ItemPedidoUiModel(
                    productoId = 0L,
                    id = 0L,
                    nombreFacturacion = nombre,
                    precioUnitario = intent.precioNivel,
                    cantidad = intent.comboCantidad,
                    nombrePresentacion = intent.nombreNivel,
                    nombreUnidad = intent.nombreNivel,
                    // presentacionId stores the ComboNivel.id and comboId the
                    // owning Combo.id.
                    nombreOriginal = nombre,
                    urlImagenThumb = intent.urlImagenThumb,
                    presentacionId = intent.comboNivelId,
                    comboId = intent.comboId,
                    items = intent.items,
                ))
                recargarPedidoActivo()
            }
        }
    }

    /**
     * Genera el snapshot de componentes de un combo, prorrateando
     * [ComboUiModel.precioEfectivo] entre los componentes según su valor
     * referencial. Devuelve lista vacía si no hay repositorio de combos, el
     * combo no existe o ningún componente se resuelve en el catálogo local.
     */
    private suspend fun construirSnapshotCombo(combo: ComboUiModel): List<LineaComboSnapshot> {
        val repo = combosRepo ?: return emptyList()
        val cc = repo.obtenerComboConComponentes(combo.id) ?: return emptyList()
        // Orden estable de componentes antes de prorratear.
        val componentes = cc.componentes.sortedBy { it.productoId }
        // Components whose product is not in the local catalog are skipped, so the combo price is
        // split only among the resolved ones.
        val proceso = componentes.mapNotNull { comp ->
            val producto = catalogo.obtenerProductoConPresentaciones(comp.productoId)
                ?.toUiModel(
                    nivelInventario    = nivelInventario,
                    ordenPresentaciones = ordenPresentaciones,
                ) ?: return@mapNotNull null
            // Presentation fallback order is the component's own, then the product's default, then
            // the first listed; it is null only when the product has no presentations.
            val presentacion = comp.presentacionId
                ?.let { pid -> producto.presentaciones.firstOrNull { it.id == pid } }
                ?: producto.presentaciones.firstOrNull { it.id == producto.presentacionId }
                ?: producto.presentaciones.firstOrNull()
            Triple(comp, producto, presentacion)
        }
        // Stops before prorratear is called with an empty price list.
        if (proceso.isEmpty()) return emptyList()
        // A null presentation counts as price 0.0, giving that component zero weight in the split.
        val precios = proceso.map { (comp, _, pres) ->
            (pres?.precio ?: 0.0) * comp.cantidad
        }
        // The totales indexes match proceso, not cc.componentes, because mapNotNull has already
        // dropped the unresolved entries.
        val totales = ComboExploder.prorratear(precios, combo.precioEfectivo)
        // The per-unit price is the component's share divided by its quantity: a share of 30.0
        // with cantidad 3.0 gives 10.0; a quantity of zero or less divides by 1.0.
        return proceso.mapIndexed { idx, (comp, producto, presentacion) ->
            LineaComboSnapshot(
                productoId = comp.productoId,
                idPresentacion = presentacion?.id ?: comp.presentacionId,
                nombreProducto = producto.nombre,
                nombreOriginal = producto.nombreFacturacion
                    .takeIf { it.isNotBlank() && it != producto.nombre },
                nombrePresentacion = presentacion?.nombre,
                unidadAbreviatura = presentacion?.unidadAbreviatura,
                factorConversion = presentacion?.factorConversion,
                cantidadPorCombo = comp.cantidad,
                precioUnitarioReferencial = totales[idx] /
                    if (comp.cantidad > 0.0) comp.cantidad else 1.0,
            )
        }
    }

    /**
     * Informa que la venta del [producto] está bloqueada, junto con su motivo.
     */
    fun avisarVentaBloqueada(producto: ProductoUiModel) {
        _events.tryEmit(
            FacturacionEvent.BarcodeBloqueado(
                nombreProducto = producto.nombre,
                motivo         = producto.ventaBloqueadaMotivo,
            ),
        )
    }
}
