package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario

// The body that picks which purchase panel to draw, and a small slot for the content card.
@Composable
private fun ComprasContentPanelSlot(panel: @Composable (Modifier) -> Unit, scope: ColumnScope) {
    panel(Modifier.fillMaxSize())
}

@Suppress("LongMethod")
@Composable
private fun ComprasScreenBody(
    stateDelegate: State<CompraUiState>,
    nivelDelegate: State<NivelInventario>,
    modifier: Modifier,
    permisos: PermisosAccionesCompra,
    acciones: AccionesCompraCallbacks,
    lineasCallbacks: CompraLineasCallbacks,
    lineasItemsCallbacks: CompraItemsCallbacks,
    pagosCallbacks: CompraPagosCallbacks,
    formCallbacks: CompraFormCallbacks,
    revisionCallbacks: CompraRevisionCallbacks,
    itemsCallbacks: CompraItemsCallbacks,
    selectorProducto: ((String, CompraFormMode, Int?) -> Unit)?,
    capturaItems: Boolean,
    viewModel: CompraViewModel,
    fichaProducto: ((CompraFormMode, Producto, String?, ((Producto, String?, String) -> Unit)?) -> Unit)?
) {
    // Reading the value here makes this body recompose whenever the purchase state changes.
    @Suppress("NAME_SHADOWING")
    val state = stateDelegate.value
    // The inventory level is read the same way, so a level change also redraws the active panel.
    @Suppress("NAME_SHADOWING")
    val nivelInventario = nivelDelegate.value
    // Order matters: an open form wins over any panel mode, and any mode not matched below falls
    // through to the purchase detail.
    when {
        state.enFormulario -> CompraFormPanel(
            state = state,
            nivelInventario = nivelInventario,
            callbacks = formCallbacks,
            modifier = modifier,
            capturaItems = capturaItems,
            itemsCallbacks = itemsCallbacks,
            selectorProducto = selectorProducto,
            revisionCallbacks = revisionCallbacks
        )
        // The permission flags are read from the view model on each recomposition, not from state.
        state.panelMode == CompraPanelMode.PAGOS -> CompraPagosPanel(
            state = state,
            puedePagar = viewModel.puedePagar,
            puedeAnular = viewModel.puedeAnular,
            callbacks = pagosCallbacks,
            modifier = modifier,
            puedeEditar = viewModel.puedeEditar
        )
        state.panelMode == CompraPanelMode.LINEAS -> CompraLineasPanel(
            state = state,
            nivelInventario = nivelInventario,
            puedeEditar = viewModel.puedeEditar,
            callbacks = lineasCallbacks,
            lineasCallbacks = lineasItemsCallbacks,
            modifier = modifier,
            selectorProducto = selectorProducto,
            revisionCallbacks = revisionCallbacks
        )
        // The method references in this branch and the next are wrapped in remember keyed on the
        // view model, so panels get the same callback instance across recompositions. In the
        // detail branch the product-sheet callback stays null unless a fichaProducto handler was
        // supplied.
        state.panelMode == CompraPanelMode.DESGLOSE -> CompraDesglosePanel(
            state = state,
            callbacks = itemsCallbacks,
            onGuardar = remember(viewModel) { viewModel::guardarDesgloseItems },
            onCancelar = remember(viewModel) { viewModel::cancelarEdicionLineaStock },
            modifier = modifier,
            selectorProducto = selectorProducto,
            revisionCallbacks = revisionCallbacks
        )
        else -> CompraDetalleContent(
            state = state,
            nivelInventario = nivelInventario,
            callbacks = CompraDetalleCallbacks(
                onSeleccionarCompra = remember(viewModel) { viewModel::seleccionarCompraDetalle },
                onEditarCompra = remember(viewModel) { viewModel::editarCompra },
                onEliminarCompra = remember(viewModel) { viewModel::eliminarCompra },
                onVerProducto = if (fichaProducto != null) remember(viewModel) { viewModel::verFichaProducto } else null,
                puedeVerProducto = viewModel.puedeVerProducto,
                acciones = acciones,
                revisionCallbacks = revisionCallbacks
            ),
            modifier = modifier,
            permisos = permisos
        )
    }
}
