/*
 * Connects the catalog settings view model to its content composable. The screen collects the view
 * model's UI state and bundles the view model's handlers into an actions object, then passes both
 * down.
 */
package com.gartadex.TiendaAppSaaS.desktop.configuracion

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.producto.ui.ajustes.ProductoCatalogoAjustesActions


@Composable
fun ProductoCatalogoAjustesScreen(viewModel: ProductoCatalogoAjustesViewModel) {
    // Each new uiState value recomposes this screen.
    val state by viewModel.uiState.collectAsState()
    // Keyed on viewModel, so the same actions instance survives recompositions until a different
    // view model is passed.
    val actions = remember(viewModel) {
        ProductoCatalogoAjustesActions(
            onRecalcular = viewModel::recalcular,
            onPedirRecarga = viewModel::pedirRecarga,
            onConfirmarRecarga = viewModel::confirmarRecarga,
            onCancelarRecarga = viewModel::cancelarRecarga,
            onDescargarImagenes = viewModel::descargarImagenes,
            onCancelarDescarga = viewModel::cancelarDescarga,
            onCerrarResultadoDescarga = viewModel::cerrarResultadoDescarga,
            onVerSinImagen = viewModel::verSinImagen,
            onCerrarSinImagen = viewModel::cerrarSinImagen,
        )
    }
    ProductoCatalogoAjustesContent(state = state, actions = actions)
}
