package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraDetallePanel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoDetallePanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui.SupervisionTurnoViewModel
import org.koin.core.context.GlobalContext

/** Mismo panel que Gastos; selecciona el registro del turno para abrir el detalle. */
@Composable
private fun GastoSupervisionPanel(
    id: Long,
    onCerrar: () -> Unit,
    modifier: Modifier,
) {
    // The fixed key keeps this instance apart from any other GastosViewModel in the same store, so
    // selecting here leaves that one's selection alone.
    val gastos = viewModel<GastosViewModel>(
        key = "caja-supervision-gasto",
        initializer = { createGastosViewModel(this) },
    )
    // Keyed on id, so selection reruns only when a different record is opened, not on every
    // recomposition.
    LaunchedEffect(id) {
        gastos.seleccionar(id)
    }
    GastoDetallePanel(
        viewModel = gastos,
        onCerrar = onCerrar,
        modifier = modifier,
    )
}

/**
 * The instance comes from the Koin root scope; viewModel() then caches it under the caller's key.
 */
private fun createCompraViewModel(viewModel: CreationExtras): CompraViewModel =
    GlobalContext.get().scopeRegistry.rootScope.get<CompraViewModel>()

@Composable
private fun CompraSupervisionPanel(
    id: Long,
    onCerrar: () -> Unit,
    modifier: Modifier,
) {
    val compra = viewModel<CompraViewModel>(
        key = "caja-supervision-compra",
        initializer = { createCompraViewModel(this) },
    )
    // Reruns only when id changes.
    LaunchedEffect(id) {
        compra.seleccionar(id)
    }
    CompraDetallePanel(
        viewModel = compra,
        onCerrar = onCerrar,
        modifier = modifier,
    )
}

private fun createSupervisionTurnoViewModel(viewModel: CreationExtras): SupervisionTurnoViewModel =
    GlobalContext.get().scopeRegistry.rootScope.get<SupervisionTurnoViewModel>()
