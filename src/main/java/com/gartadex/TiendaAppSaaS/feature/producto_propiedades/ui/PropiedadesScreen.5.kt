package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

@Preview(name = "Editar propiedad", widthDp = 1280, heightDp = 900)
@Composable
private fun PropiedadesEditarPreview() {
    TiendaAppSaaSTheme {
        // nuevoPropiedad() runs right after the view model is built, so the preview renders the
        // state that call leaves behind.
        PropiedadesScreen(
            modifier = Modifier.fillMaxSize(),
            viewModel = remember { previewComponentContext() }.let { context ->
                PropiedadProductoViewModel(
                    fetchPropiedades = GetPropiedadesUseCase(PreviewPropiedadProductoRepository()),
                    savePropiedad = SavePropiedadProductoUseCase(PreviewPropiedadProductoRepository()),
                    togglePropiedad = TogglePropiedadProductoUseCase(PreviewPropiedadProductoRepository()),
                    deletePropiedad = DeletePropiedadProductoUseCase(PreviewPropiedadProductoRepository()),
                    onMapState = { _, _ -> },
                    componentContext = context.copy(),
                ).also { it.nuevoPropiedad() }
            },
        )
    }
}

/**
 * Reads the value at call time, so the helpers below act on whatever is selected when the action
 * fires, not when the callback was created.
 */
private fun propiedadesScreenState(state: State<PropiedadesUiState>): PropiedadesUiState {
    return state.value
}

/**
 * With no selection this does nothing. The deactivate, reactivate and physical-delete helpers
 * below use the same null guard.
 */
private fun abrirEditarSeleccionada(viewModel: PropiedadProductoViewModel, state: State<PropiedadesUiState>) {
    val selectedId = propiedadesScreenState(state).selectedId
    if (selectedId != null) {
        viewModel.abrirEditar(selectedId)
    }
}

private fun desactivarSeleccionada(viewModel: PropiedadProductoViewModel, state: State<PropiedadesUiState>) {
    val selectedId = propiedadesScreenState(state).selectedId
    if (selectedId != null) {
        viewModel.desactivar(selectedId)
    }
}

private fun reactivarSeleccionada(viewModel: PropiedadProductoViewModel, state: State<PropiedadesUiState>) {
    val selectedId = propiedadesScreenState(state).selectedId
    if (selectedId != null) {
        viewModel.reactivar(selectedId)
    }
}

private fun pedirEliminarFisicoSeleccionado(viewModel: PropiedadProductoViewModel, state: State<PropiedadesUiState>) {
    val selectedId = propiedadesScreenState(state).selectedId
    if (selectedId != null) {
        viewModel.pedirEliminarFisico(selectedId)
    }
}
