package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui.PosGastoViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraDetallePanel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoDetallePanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
import org.koin.core.context.GlobalContext

/**
 * Panel de resumen de un gasto: selecciona el gasto [id] en el `GastosViewModel`
 * asociado a la key "caja-resumen-gasto" y muestra su detalle.
 */
@Composable
private fun gastoResumenPanel(id: Long, onCerrar: () -> Unit, mod: Modifier) {
    // The key gives this panel its own entry in the ViewModel store, and the lambda runs only
    // while that entry is empty, so recompositions reuse the same instance.
    val gastos: GastosViewModel = viewModel<GastosViewModel>(key = "caja-resumen-gasto") {
        gastosViewModelInitializer(this)
    }
    // Keyed on id, so selection runs again only when the id changes, not on every recomposition.
    LaunchedEffect(id) { gastos.seleccionar(id) }
    GastoDetallePanel(gastos = gastos, onCerrar = onCerrar, modifier = mod)
}

/**
 * Panel de resumen de una compra: selecciona la compra [id] en el `CompraViewModel`
 * asociado a la key "caja-resumen-compra" y muestra su detalle.
 */
@Composable
private fun compraResumenPanel(id: Long, onCerrar: () -> Unit, mod: Modifier) {
    // The key gives this panel its own store entry.
    val compra: CompraViewModel = viewModel<CompraViewModel>(key = "caja-resumen-compra") {
        compraViewModelInitializer(this)
    }
    // The selection is reapplied only when id changes, so recomposing with the same compra does
    // nothing.
    LaunchedEffect(id) { compra.seleccionar(id) }
    CompraDetallePanel(compra = compra, onCerrar = onCerrar, modifier = mod)
}

// Los ViewModels se obtienen del scope raíz de Koin.
private fun compraViewModelInitializer(extras: CreationExtras): CompraViewModel =
    GlobalContext.get().get<CompraViewModel>()

private fun posGastoViewModelInitializer(extras: CreationExtras): PosGastoViewModel =
    GlobalContext.get().get<PosGastoViewModel>()

private fun consumoInternoViewModelInitializer(extras: CreationExtras): ConsumoInternoViewModel =
    GlobalContext.get().get<ConsumoInternoViewModel>()

// Ignora el id registrado y solo avisa del registro.
private fun onRegistradoHandler(onRegistrado: () -> Unit, it: Long) {
    onRegistrado()
}
