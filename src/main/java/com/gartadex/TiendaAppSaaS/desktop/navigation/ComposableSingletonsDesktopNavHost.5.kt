package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajasFisicasViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraDetallePanel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import org.koin.core.context.GlobalContext

// View model factories for the purchase and cash-register screens, and the purchase detail content.

@Composable
private fun compraDetalleContent(
    compraId: Long,
    onCerrar: () -> Unit,
    modifier: Modifier,
) {
    // The fixed key makes every purchase id share one view model in this store owner, and the
    // factory runs only when none exists yet, so the effect below applies the id instead.
    val compra = viewModel<CompraViewModel>(
        key = "proveedor-compra",
        factory = viewModelFactory {
            initializer { provideCompraViewModel(this) }
        },
    )
    // Selects the purchase each time the id changes.
    LaunchedEffect(compraId) { compra.seleccionar(compraId) }
    CompraDetallePanel(
        viewModel = compra,
        onCerrar = onCerrar,
        modifier = modifier,
    )
}

/**
 * Resuelve el CompraViewModel desde el scope raiz de Koin.
 */
private fun provideCompraViewModel(extras: CreationExtras): CompraViewModel {
    // Koin must already be started here, since GlobalContext.get() throws otherwise; extras are
    // never read.
    val koin = GlobalContext.get()
    return koin.scopeRegistry.rootScope.get<CompraViewModel>()
}

/**
 * Resuelve el CajasFisicasViewModel desde el scope raiz de Koin.
 */
private fun provideCajasFisicasViewModel(extras: CreationExtras): CajasFisicasViewModel {
    val koin = GlobalContext.get()
    return koin.scopeRegistry.rootScope.get<CajasFisicasViewModel>()
}
