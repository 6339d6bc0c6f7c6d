package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

/**
 * Wires InventarioViewModel into the inventory screen and saves exported files through
 * guardarArchivo, which reports success as a Boolean.
 */
@Composable
fun InventarioScreen(
    viewModel: InventarioViewModel,
    guardarArchivo: suspend (ArchivoInventario) -> Boolean
) {
    // The State object itself is kept so InventarioFichaContent can read uiState on its own,
    // instead of getting a value read here.
    val stateDelegate = viewModel.uiState.collectAsState()
    val uiState by stateDelegate
    // Keyed on viewModel, so the callback bundle is built once per view model and children get the
    // same lambdas on every recomposition.
    val actions = remember(viewModel) {
        InventarioActions(
            onBusquedaChange = viewModel::updateBusqueda,
            onCambiarBodega = viewModel::cambiarBodega,
            onCargarPagina = viewModel::cargarPagina,
            onCambiarPageSize = viewModel::cambiarPageSize,
            onRefresh = viewModel::refresh,
            onCargarBodegas = viewModel::cargarBodegas,
            onSeleccionar = viewModel::seleccionar,
            onRefreshFicha = viewModel::refreshFicha,
            onCerrarFicha = viewModel::cerrarFicha,
            onAtras = { viewModel.atras() },
            onExportar = viewModel::exportar,
            onCerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
            onCambiarVista = viewModel::cambiarVista,
            vencimientos = VencimientosCallbacks(
                onFiltrar = viewModel::filtrarVencimientos,
                onCargarPagina = viewModel::cargarPaginaVencimientos,
                onRefresh = viewModel::refresh,
                onAbrirProducto = viewModel::abrirFicha
            )
        )
    }
    // Same keying as actions: rebuilt only when viewModel changes.
    val callbacks = remember(viewModel) {
        InventarioFichaCallbacks(
            onCerrarFicha = viewModel::cerrarFicha,
            onRefreshFicha = viewModel::refreshFicha,
            onCambiarTab = viewModel::cambiarTab,
            onSeleccionarPresentacion = viewModel::seleccionarPresentacion,
            onFiltrarLotes = viewModel::filtrarLotes,
            onCargarPaginaLotes = viewModel::cargarPaginaLotes,
            onCargarPaginaKardex = viewModel::cargarPaginaKardex,
            onReintentarResumen = { viewModel.reintentarStock() },
            onReintentarStock = { viewModel.reintentarLotes() },
            onReintentarMovimientos = { viewModel.reintentarKardex() },
            onReintentarVencimiento = { viewModel.reintentarHistorial() },
            onAbrirReferencia = viewModel::abrirReferencia,
            onCerrarReferencia = viewModel::cerrarReferencia,
            onVerConsumos = viewModel::abrirConsumos,
            onCerrarConsumos = viewModel::cerrarConsumos,
            onAbrirAjuste = viewModel::abrirAjuste,
            onAbrirTransferencia = viewModel::abrirTransferencia,
            onEditarVencimiento = viewModel::abrirEditarVencimiento,
            onCambiarFechaVencimiento = viewModel::cambiarFechaVencimiento,
            onCambiarNumeroLoteEditar = viewModel::cambiarNumeroLote,
            onGuardarVencimiento = viewModel::guardarVencimiento,
            onCerrarEditarVencimiento = viewModel::cerrarEditarVencimiento
        )
    }
    // Same keying as actions: rebuilt only when viewModel changes.
    val formularios = remember(viewModel) {
        InventarioFormulariosCallbacks(
            onVolverALaFicha = viewModel::volverALaFicha,
            onAjusteChange = viewModel::updateAjuste,
            onConfirmarAjuste = viewModel::confirmarAjuste,
            onSeleccionarOrigen = viewModel::seleccionarOrigenTransferencia,
            onSeleccionarDestino = viewModel::seleccionarDestinoTransferencia,
            onAbrirSelectorProducto = viewModel::abrirSelectorProductoTransferencia,
            onLimpiarProducto = viewModel::limpiarProductoTransferencia,
            onSeleccionarPresentacion = viewModel::seleccionarPresentacionTransferencia,
            onUpdateCantidad = viewModel::setCantidadTransferencia,
            onUpdateObservacion = viewModel::setObservacionTransferencia,
            onConfirmarTransferencia = viewModel::confirmarTransferencia,
            onBuscarProductoTransferencia = viewModel::buscarProductoTransferencia,
            onSeleccionarProductoTransferencia = { viewModel.seleccionarProductoTransferencia(it) },
            onCerrarProductoTransferencia = viewModel::volverATransferencia
        )
    }

    InventarioContent(
        uiState = uiState,
        actions = actions,
        puedeExportar = viewModel.puedeExportar,
        fichaContent = { ficha, modifier ->
            InventarioFichaContent(viewModel, callbacks, formularios, stateDelegate, ficha, modifier)
        }
    )

    DialogResponseBackend(state = viewModel.dialogState, onDismiss = viewModel::cerrarDialogo)

    // Runs once per viewModel, not on every recomposition; a new viewModel cancels and restarts
    // it.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }
    val guardar by rememberUpdatedState(guardarArchivo)
    // Saves each exported file with the latest guardarArchivo callback.
    LaunchedEffect(viewModel) {
        // Files are handled one at a time: collect waits for guardar to return before taking the
        // next file, and collection stops when the screen leaves the composition.
        viewModel.archivoExportado.collect { archivo ->
            val guardado = guardar(archivo)
            // Passes the save result back to the view model, whether the save succeeded or failed.
            viewModel.onArchivoGuardado(guardado)
        }
    }
}
