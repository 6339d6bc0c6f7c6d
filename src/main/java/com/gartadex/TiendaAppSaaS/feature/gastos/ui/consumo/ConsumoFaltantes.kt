package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal

/** Ocupado mientras se valida existencia o se envía el consumo. */
internal val ConsumoInternoUiState.ocupado: Boolean get() = isSubmitting || validandoStock
internal val ConsumoInternoUiState.enProductos: Boolean get() = paso == PasoConsumoInterno.PRODUCTOS
internal val ConsumoInternoUiState.mensajeError: String? get() = errorGlobal
internal val ConsumoInternoCallbacks.onAtrasDetalle: () -> Unit get() = onAtras

/** Acciones de los pasos con los nombres de las vistas previas del panel. */
internal fun ConsumoInternoCallbacks(
    onCerrar: () -> Unit,
    onSiguienteProductos: () -> Unit,
    onAtrasDetalle: () -> Unit,
    onConfirmar: () -> Unit,
) = ConsumoInternoCallbacks(onCerrar = onCerrar, onContinuar = onSiguienteProductos, onAtras = onAtrasDetalle, onRegistrar = onConfirmar)

/** Línea de ejemplo con los nombres de las muestras del panel: cantidad en unidades de la presentación. */
internal fun LineaConsumoForm(
    id: String, productoId: Long, productoNombre: String, presentacionId: Long?, presentacionNombre: String,
    factorConversion: Decimal, unidadBase: String, cantidadUnidades: Decimal, cantidadBase: Decimal,
    costoUnitarioBase: Double, cantidadEntera: Boolean,
) = LineaConsumoForm(
    id, productoId, productoNombre, presentacionId, presentacionNombre, factorConversion, unidadBase,
    cantidadUnidades, cantidadBase, controlaStock = true, stockActualBase = 0.0,
)

/** El selector de productos de compras con los nombres con que lo abre el panel de consumo. */
@Composable
internal fun ProductoSelectorCompra(
    productos: List<ProductoConPresentacionesLocal>,
    query: String,
    onQueryChange: (String) -> Unit,
    onProductoSeleccionado: (ProductoConPresentacionesLocal) -> Unit,
    onCerrar: () -> Unit,
    selectorLoading: Boolean,
    onRefrescar: () -> Unit,
    selectorSyncActualizado: Boolean,
    selectorSyncCount: Int,
) = com.gartadex.TiendaAppSaaS.feature.compra.ui.ProductoSelectorCompra(
    productos, query, onQueryChange, onProductoSeleccionado, onCerrar,
    isLoading = selectorLoading, onRefresh = onRefrescar, syncActualizado = selectorSyncActualizado, syncCount = selectorSyncCount,
)
