/*
 * Shows one inventory count panel at a time, picked from the panel mode in a single observed
 * ConteosUiState, and routes that panel's UI events back to ConteosViewModel. The whole UI state
 * goes down to each panel. Events come back up through callback holder objects, built positionally
 * from lambdas remembered against the view model, so the function instances stay the same across
 * recompositions while the view model instance does not change. The DETALLE and productos panels
 * also take permission flags read straight from the view model. For NONE nothing is drawn.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode

// Body of the ConteosScreen composable: picks the panel for the current panel mode
// and builds the callbacks each panel needs, remembered against the view model.
@Composable
private fun ConteosScreenContent(
    viewModel: ConteosViewModel,
    state: State<ConteosUiState>,
    modifier: Modifier
) {
    // Reading state.value here subscribes this composable to the state, so a change of panelMode
    // recomposes it and swaps the panel; when the mode changes, the branch that was left drops out
    // of the composition along with every value it remembered.
    when (state.value.panelMode) {
        // No panel is emitted for NONE, so nothing is drawn in the space given by modifier.
        ConteoPanelMode.NONE -> {
        }

        ConteoPanelMode.CREAR -> {
            // The full UI state snapshot for this composition is passed to the panel, not a slice
            // of it, so the panel recomposes on any state change that reaches here.
            val panelUiState = state.value
            // A bound method reference such as viewModel::closePanel is a new function object each
            // time it is evaluated; remember keyed on viewModel keeps one instance until the view
            // model itself changes, which lets Compose treat the callbacks as unchanged between
            // recompositions.
            val onBack = remember(
                viewModel
            ) { viewModel::closePanel }
            val onSave = remember(
                viewModel
            ) { viewModel::saveConteo }
            val onNombre = remember(
                viewModel
            ) { viewModel::onCrearNombreChange }
            val onTipo = remember(
                viewModel
            ) { viewModel::onCrearTipoConteoChange }
            val onBodega = remember(
                viewModel
            ) { viewModel::onCrearBodegaChange }
            val onFecha = remember(
                viewModel
            ) { viewModel::onCrearFechaChange }
            val onNotas = remember(
                viewModel
            ) { viewModel::onCrearNotasChange }
            // Cancel in the create flow calls openFiltrosPanel, not closePanel, so it is a
            // different action from onBack.
            val onCancelar = remember(
                viewModel
            ) { viewModel::openFiltrosPanel }
            // Confirm goes through confirmCrearFiltrosAndSave, a separate path from the plain
            // onSave callback.
            val onConfirmar = remember(
                viewModel
            ) { viewModel::confirmCrearFiltrosAndSave }
            val onError = remember(
                viewModel
            ) { viewModel::clearError }
            // The callbacks are passed by position, so their order must match the
            // ConteoCrearCallbacks constructor; swapping two callbacks with the same function type
            // would still compile but send events to the wrong view model method.
            ConteoCrearPanel(
                panelUiState,
                ConteoCrearCallbacks(
                    onBack,
                    onSave,
                    onNombre,
                    onTipo,
                    onBodega,
                    onFecha,
                    onNotas,
                    onCancelar,
                    onConfirmar,
                    onError
                ),
                modifier = modifier
            )
        }

        ConteoPanelMode.DETALLE -> {
            val panelUiState = state.value
            // The onDetalle numbers follow their position in the ConteoDetalleCallbacks
            // constructor, from 1 to 27, and that order must be kept when adding or removing a
            // callback.
            val onDetalle1 = remember(
                viewModel
            ) { viewModel::backToMenuPrincipalFromEditar }
            val onDetalle2 = remember(
                viewModel
            ) { viewModel::confirmEditarFiltrosAndSave }
            val onDetalle3 = remember(
                viewModel
            ) { viewModel::onRefreshDetalle }
            val onDetalle4 = remember(
                viewModel
            ) { viewModel::onEditarNombreChange }
            val onDetalle5 = remember(
                viewModel
            ) { viewModel::onRollbackConteoClick }
            val onDetalle6 = remember(
                viewModel
            ) { viewModel::onCerrarConteoClick }
            val onDetalle7 = remember(
                viewModel
            ) { viewModel::onVerResumenClick }
            val onDetalle8 = remember(
                viewModel
            ) { viewModel::onProductosRegistradosClick }
            val onDetalle9 = remember(
                viewModel
            ) { viewModel::onRegresarCapturaDetalle }
            val onDetalle10 =
                remember(viewModel) { viewModel::onRegresarDetalleContainer }
            val onDetalle11 = remember(
                viewModel
            ) { viewModel::onToggleMenuTreeExpanded }
            val onDetalle12 = remember(
                viewModel
            ) { viewModel::applyColumnasAndRefreshProductos }
            val onDetalle13 = remember(
                viewModel
            ) { viewModel::onToggleMenuSectionExpanded }
            // Opens the initial capture for the selected conteo, if any
            val onDetalle14 = remember(state, viewModel) {
                {
                    // The selection is read when the click happens, not during composition, so the
                    // id used is the one selected at that moment; this works because the remember
                    // key is the State holder, which stays the same object while its value
                    // changes.
                    val selectedId = state.value.selectedId
                    // With no conteo selected (selectedId null) the click does nothing, and
                    // abrirCapturaInicial is never called with a null id.
                    if (selectedId != null) {
                        // The literal true is always passed as the second argument from this entry
                        // point.
                        viewModel.abrirCapturaInicial(selectedId, true)
                    }
                }
            }
            val onDetalle15 = remember(
                viewModel
            ) { viewModel::onRefreshProductos }
            val onDetalle16 = remember(
                viewModel
            ) { viewModel::onEditarFechaChange }
            val onDetalle17 = remember(
                viewModel
            ) { viewModel::onEditarNotasChange }
            val onDetalle18 =
                remember(viewModel) { viewModel::onConteoItemQueryChange }
            val onDetalle19 = remember(
                viewModel
            ) { viewModel::onToggleColumnaSelection }
            val onDetalle20 = remember(
                viewModel
            ) { viewModel::clearError }
            val onDetalle21 = remember(
                viewModel
            ) { viewModel::dismissEliminarConteo }
            val onDetalle22 = remember(
                viewModel
            ) { viewModel::onFiltrosBodegaChange }
            val onDetalle23 = remember(
                viewModel
            ) { viewModel::onDetalleHeaderRowsChange }
            // onConteoItemSelected is a function that takes the view model as a parameter, not a
            // method of it, so a lambda wraps it; keying on viewModel keeps the captured instance
            // current.
            val onDetalle24 = remember(viewModel) {
                { item: ConteoItemResponse ->
                    onConteoItemSelected(
                        viewModel = viewModel,
                        item = item
                    )
                }
            }
            val onDetalle25 = remember(
                viewModel
            ) { viewModel::onFiltrosGainLossChange }
            val onDetalle26 = remember(
                viewModel
            ) { viewModel::closePanel }
            val onDetalle27 = remember(
                viewModel
            ) { viewModel::backToMenuPrincipal }
            // The permission flags are read on each composition of this branch and passed by
            // position in the order anular, cerrar, ver resumen, capturar, quitar item, which must
            // match ConteoDetallePermisos.
            ConteoDetalleContent(
                panelUiState,
                ConteoDetalleCallbacks(
                    onDetalle1,
                    onDetalle2,
                    onDetalle3,
                    onDetalle4,
                    onDetalle5,
                    onDetalle6,
                    onDetalle7,
                    onDetalle8,
                    onDetalle9,
                    onDetalle10,
                    onDetalle11,
                    onDetalle12,
                    onDetalle13,
                    onDetalle14,
                    onDetalle15,
                    onDetalle16,
                    onDetalle17,
                    onDetalle18,
                    onDetalle19,
                    onDetalle20,
                    onDetalle21,
                    onDetalle22,
                    onDetalle23,
                    onDetalle24,
                    onDetalle25,
                    onDetalle26,
                    onDetalle27
                ),
                ConteoDetallePermisos(
                    viewModel.puedeAnular,
                    viewModel.puedeCerrar,
                    viewModel.puedeVerResumen,
                    viewModel.puedeCapturar,
                    viewModel.puedeQuitarItem
                ),
                modifier = modifier
            )
        }

        // Both product modes share one set of sixteen callbacks and differ only in the panel
        // drawn, so a callback added here reaches both panels.
        ConteoPanelMode.PRODUCTOS_REGISTRADOS, ConteoPanelMode.PRODUCTO_DEL_CONTEO -> {
            val onProductos1 = remember(viewModel) { viewModel::closePanel }
            val onProductos2 =
                remember(viewModel) { viewModel::loadNextProductosDelConteoPage }
            val onProductos3 =
                remember(viewModel) { viewModel::onContadorMenorChange }
            val onProductos4 =
                remember(viewModel) { viewModel::onProductoAgregadoChange }
            val onProductos5 =
                remember(viewModel) { viewModel::selectProductoEstado }
            val onProductos6 =
                remember(viewModel) { viewModel::onProductoToggleIncluido }
            val onProductos7 =
                remember(viewModel) { viewModel::onCapturaQueryChange }
            val onProductos8 =
                remember(viewModel) { viewModel::onAgregarProductoResultado }
            // As with the item selection in DETALLE, removal goes through the function
            // onConteoItemRemoved with the view model passed in, wrapped in a lambda remembered
            // against viewModel.
            val onProductos9 = remember(viewModel) {
                { item: ConteoItemResponse ->
                    onConteoItemRemoved(
                        viewModel = viewModel,
                        item = item
                    )
                }
            }
            val onProductos10 =
                remember(viewModel) { viewModel::onSortOrderEstadoChange }
            val onProductos11 = remember(viewModel) {
                viewModel::switchIncluirSinExistenciaProductosDelConteo
            }
            val onProductos12 = remember(viewModel) { viewModel::onCapturaNext }
            val onProductos13 =
                remember(viewModel) { viewModel::setConteoEstadoProductoAsRegistrado }
            val onProductos14 =
                remember(viewModel) { viewModel::onQuitarProductoResultado }
            val onProductos15 = remember(viewModel) { viewModel::onVerCapturas }
            val onProductos16 = remember(viewModel) { viewModel::onVerOriginal }
            // The holder is not remembered, so a new ConteoProductosCallbacks is built on every
            // recomposition, but the lambdas inside it are the remembered instances.
            val callbacks1 = ConteoProductosCallbacks(
                onProductos1,
                onProductos2,
                onProductos3,
                onProductos4,
                onProductos5,
                onProductos6,
                onProductos7,
                onProductos8,
                onProductos9,
                onProductos10,
                onProductos11,
                onProductos12,
                onProductos13,
                onProductos14,
                onProductos15,
                onProductos16
            )
            // The mode is read again to choose between the two panels in this shared branch; for
            // example, PRODUCTO_DEL_CONTEO falls to the else branch, which also gets the capture
            // and remove item permissions, while PRODUCTOS_REGISTRADOS gets only the state and
            // callbacks.
            if (state.value.panelMode == ConteoPanelMode.PRODUCTOS_REGISTRADOS) {
                ConteoProductosRegistradosPanel(
                    state.value,
                    callbacks1,
                    modifier = modifier
                )
            } else {
                ConteoProductoDelConteoPanel(
                    state.value,
                    viewModel.puedeCapturar,
                    viewModel.puedeQuitarItem,
                    callbacks1,
                    modifier = modifier
                )
            }
        }

        ConteoPanelMode.CAPTURA -> {
            val panelUiState = state.value
            // The capture callbacks are remembered inline inside the constructor call; the fixed
            // order of these remember calls keeps each one tied to the same slot across
            // recompositions, so none of them may be made conditional.
            ConteoCapturaPanel(
                panelUiState,
                ConteoCapturaCallbacks(
                    remember(
                        viewModel
                    ) { viewModel::closePanel },
                    remember(
                        viewModel
                    ) { viewModel::onCapturaSearch },
                    remember(
                        viewModel
                    ) { viewModel::onCapturaBarcodeChange },
                    remember(
                        viewModel
                    ) { viewModel::onToggleCapturaSortMode },
                    remember(
                        viewModel
                    ) { viewModel::onCapturaImageQueryChange },
                    remember(
                        viewModel
                    ) { viewModel::onCapturaImageSearch },
                    remember(
                        viewModel
                    ) { viewModel::onCapturaAddProduct },
                    ConteoCapturaDialogCallbacks(
                        remember(
                            viewModel
                        ) { viewModel::onCapturaQuantityChange },
                        remember(
                            viewModel
                        ) { viewModel::onCapturaDropdownOneChange },
                        remember(
                            viewModel
                        ) { viewModel::onCapturaDropdownTwoChange },
                        remember(
                            viewModel
                        ) { viewModel::onCapturaDropdownThreeChange },
                        remember(
                            viewModel
                        ) { viewModel::closeCapturaDialog },
                        remember(
                            viewModel
                        ) { viewModel::onAceptarCapturaClick },
                        remember(
                            viewModel
                        ) { viewModel::onCapturaDialogAnterior },
                        remember(
                            viewModel
                        ) { viewModel::onCapturaDialogSiguiente }
                    )
                ),
                modifier = modifier
            )
        }

        ConteoPanelMode.FILTROS -> {
            val panelUiState = state.value
            // The filters panel gets four callbacks, including the confirm and dismiss pair for
            // deleting a conteo; dismissEliminarConteo is the same view model method also used by
            // the DETALLE panel.
            ConteoFiltrosPanel(
                panelUiState,
                ConteoFiltrosCallbacks(
                    remember(
                        viewModel
                    ) { viewModel::backToMenuPrincipal },
                    remember(
                        viewModel
                    ) { viewModel::backToArrows },
                    remember(
                        viewModel
                    ) { viewModel::dismissEliminarConteo },
                    remember(
                        viewModel
                    ) { viewModel::confirmEliminarConteo }
                ),
                modifier = modifier
            )
        }
    }
}
