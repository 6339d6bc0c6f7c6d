package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.PropiedadPanelMode

// Shows the property form while creating or editing, otherwise the property detail panel.
@Composable
private fun PropiedadesPanelHost(
    viewModel: PropiedadProductoViewModel,
    state: State<PropiedadesUiState>,
    permisos: PropiedadFilaPermisos,
    modifier: Modifier = Modifier,
) {
    // Because this is a delegated local, every read of uiState calls state.value again, so the
    // click lambdas below see the selection current when they run, not at composition.
    val uiState by state
    // Only CREAR and EDITAR show the form; every other mode, including any added later, falls
    // through to the detail panel.
    when (uiState.panelMode) {
        PropiedadPanelMode.CREAR,
        PropiedadPanelMode.EDITAR,
        -> PropiedadFormPanel(
            uiState = uiState,
            callbacks = PropiedadFormCallbacks(
                onNombreChange = viewModel::onNombreChange,
                onTiendaNombreChange = viewModel::onTiendaNombreChange,
                onAgregarValor = viewModel::onAgregarValor,
                onGuardarPropiedad = viewModel::onGuardarPropiedad,
                onGuardarYVincular = viewModel::onGuardarYVincular,
                onCancelarFormulario = viewModel::onCancelarFormulario,
                onAlCrearVincularChange = viewModel::onAlCrearVincularChange,
                onUpdateValorTexto = viewModel::onUpdateValorTexto,
                onTextoVinculoPersonalizadoChange = viewModel::onTextoVinculoPersonalizadoChange,
                onToggleVincularEntidad = viewModel::onToggleVincularEntidad,
                onSearchEntidadChange = viewModel::onSearchEntidadChange,
                onSearchValorEntidadChange = viewModel::onSearchValorEntidadChange,
                onToggleEntidadSeleccion = viewModel::onToggleEntidadSeleccion,
                onToggleValorEntidadSeleccion = viewModel::onToggleValorEntidadSeleccion,
            ),
            modifier = modifier,
        )

        else -> PropiedadDetallePanel(
            uiState = uiState,
            permisos = permisos,
            callbacks = PropiedadDetalleCallbacks(
                onIrACrear = viewModel::onIrACrear,
                onCargarVinculoSeleccionado = viewModel::onCargarVinculoSeleccionado,
                onAbrirEditar = {
                    uiState.propiedadSeleccionada?.let { viewModel.onAbrirEditar(it) }
                },
                alEditarVinculoSeleccionado = {
                    uiState.vinculoSeleccionado?.let { vinculo ->
                        val destino = uiState.vinculoDestinoCompleto(vinculo)
                        // The link kind picks which derived-edit flow opens; both get the link id
                        // and its full destination resolved from the current state.
                        when (vinculo.tipoVinculo) {
                            PropiedadVinculoTipo.PRODUCTO -> viewModel.onPrepararEdicionProductoDerivado(vinculo.id, destino)
                            PropiedadVinculoTipo.CATEGORIA -> viewModel.onPrepararEdicionCategoriaDerivada(vinculo.id, destino)
                        }
                    }
                },
                onEliminarVinculo = {
                    if (uiState.vinculoSeleccionado != null) {
                        // The call takes no argument, so the view model works from its own
                        // selected link; this check skips it when nothing is selected.
                        viewModel.onConfirmarEliminarVinculoSeleccionado()
                    }
                },
                onAbrirDialogDesvincularTodos = {
                    uiState.propiedadSeleccionada?.let { viewModel.onAbrirDialogDesvincularTodos(it) }
                },
            ),
            modifier = modifier,
        )
    }
}
