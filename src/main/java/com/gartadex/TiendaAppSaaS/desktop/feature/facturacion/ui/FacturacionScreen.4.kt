package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoOrigen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel

// ===== Helpers de lambdas =====
private fun onSeleccionConfirmada(
    seleccion: MutableState<Int?>,
    combos: State<List<ComboUiModel>>,
    state: State<FacturacionUiState>,
    abrirCombo: (Int, ComboUiModel) -> Unit,
    abrirProducto: (Int, ProductoUiModel) -> Unit
) {
    // The index spans combos first, then products, so with 3 combos position 5 opens product 2.
    val pos = seleccionValue(seleccion) ?: return
    if (pos < combosValue(combos).size) {
        abrirCombo(pos, combosValue(combos)[pos])
    } else {
        // getOrNull drops a position that no longer matches a loaded product instead of throwing.
        val producto = stateValue(state).productos.getOrNull(pos - combosValue(combos).size) ?: return
        abrirProducto(pos, producto)
    }
}

private fun mostrarEnPantallaClienteEffect(
    viewModel: FacturacionViewModel,
    ds: DisposableEffectScope
): DisposableEffectResult {
    viewModel.mostrarEnPantallaCliente()
    // The customer screen stays visible only while this effect is in composition.
    return ds.onDispose { viewModel.ocultarPantallaCliente() }
}

private fun iniciarPagoSiHayItems(
    state: State<FacturacionUiState>,
    pago: PagoViewModel,
    mostrarPago: MutableState<Boolean>,
    origen: PagoOrigen
) {
    val pedido = stateValue(state).pedidoActivo
    // Payment starts only once per open dialog; a repeat trigger while it is showing does not
    // reinitialize the order.
    if (pedido.items.isNotEmpty() && !mostrarPagoValue(mostrarPago)) {
        pago.inicializarPedido(
            pedido.id,
            stateValue(state).total,
            pedido.items,
            pedido.tipo == TipoPedido.COTIZACION,
            origen,
            stateValue(state).guardarLocalPrincipal || origen is PagoOrigen.DesdePedidos
        )
        setMostrarPago(mostrarPago, true)
    }
}

private fun onProductoClick(
    viewModel: FacturacionViewModel,
    rechazo: MutableState<Pair<Int, Int>?>,
    seleccion: MutableState<Int?>,
    productoEnDialog: MutableState<ProductoUiModel?>,
    scanBanner: MutableState<FacturacionEvent?>,
    i: Int,
    p: ProductoUiModel
) {
    // Selection is set before the check so rejected products are also highlighted.
    setSeleccion(seleccion, i)
    // Solo un producto seleccionable abre el dialogo de cantidad.
    if (esSeleccionable(p)) {
        setProductoEnDialog(productoEnDialog, p)
        setScanBanner(scanBanner, null)
    } else {
        // Registra el rechazo (posicion, contador de intentos) para la tarjeta del producto.
        setRechazo(rechazo, (i to (rechazoValue(rechazo)?.second ?: 0) + 1))
        if (p.ventaBloqueada) {
            viewModel.avisarVentaBloqueada(p)
        }
    }
}

private fun onCantidadConfirmada(viewModel: FacturacionViewModel, p: ProductoUiModel, presId: Long, cant: Double) { viewModel.agregarItemConCantidad(p, presId, cant) }

@Composable
private fun BoxScope.listaProductosGrid(viewModel: FacturacionViewModel, state: State<FacturacionUiState>, cantidades: Map<Long, Double>, gridState: LazyGridState, abrirProducto: (Int, ProductoUiModel) -> Unit, abrirCombo: (Int, ComboUiModel) -> Unit, seleccion: MutableState<Int?>, combos: State<List<ComboUiModel>>, rechazo: MutableState<Pair<Int, Int>?>) {
    // Remembered per viewModel so the grid receives the same function reference across
    // recompositions.
    val cargarMas = remember(viewModel) { viewModel::cargarMasProductos }
    CatalogoVentaGrid(combosValue(combos), abrirCombo, stateValue(state).productos, cantidades, stateValue(state).cargandoCatalogo, stateValue(state).hayMasProductos, gridState, seleccionValue(seleccion), rechazoValue(rechazo), cargarMas, abrirProducto, Modifier.fillMaxSize())
}

private fun onSurtidoSeleccionado(viewModel: FacturacionViewModel, cerrarCombo: () -> Unit, surtido: RepartoSurtidoIntent) {
    viewModel.agregarSurtido(surtido); cerrarCombo()
}

private fun onComboCantidadConfirmada(viewModel: FacturacionViewModel, combo: ComboUiModel, cerrarCombo: () -> Unit, cantidad: Double) {
    viewModel.agregarComboAlCarrito(combo, cantidad); cerrarCombo()
}

private fun onItemCantidadConfirmada(viewModel: FacturacionViewModel, producto: ProductoUiModel, presId: Long, cantidad: Double, descuentoPct: Double) { viewModel.agregarItemConCantidad(producto, presId, cantidad, descuentoPct) }

/**
 * requestFocus can throw if the requester is not attached yet; that failure is ignored after the
 * search is closed.
 */
private fun cerrarBuscadorYFocus(
    buscadorAbierto: MutableState<Boolean>,
    viewModel: FacturacionViewModel,
    busquedaFoco: FocusRequester
) { setBuscadorAbierto(buscadorAbierto, false); viewModel.cerrarBuscador(); runCatching { busquedaFoco.requestFocus() } }
