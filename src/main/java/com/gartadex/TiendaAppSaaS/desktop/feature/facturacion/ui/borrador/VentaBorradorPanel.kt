package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductSelectorDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductoUiModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.ProductoSelectorCompra
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import kotlinx.coroutines.delay
import java.math.BigDecimal

@Composable
fun VentaBorradorPanel(
    viewModel: VentaBorradorViewModel,
    ventaId: Long,
    onCerrar: () -> Unit,
    onIniciarConfirmacion: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    val ui by viewModel.uiState.collectAsState()
    // Edit mode resets to false whenever a different sale is shown.
    var modoEdicion by remember(ventaId) { mutableStateOf(false) }
    var lineaEnEdicion by remember { mutableStateOf<LineaBorradorUiModel?>(null) }
    var productoElegido by remember { mutableStateOf<ProductoUiModel?>(null) }

    // Loads again each time ventaId changes.
    LaunchedEffect(ventaId) { viewModel.cargar(ventaId) }
    // These wrappers let the long-lived collector and the delayed close call the current callbacks
    // without restarting those effects.
    val cerrar      by rememberUpdatedState(onCerrar)
    val iniciarConf by rememberUpdatedState(onIniciarConfirmacion)

    // Keyed on viewModel alone, so a ventaId change does not restart collection. Callbacks are
    // read through the updated-state holders so the latest lambdas run.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { e ->
            when (e) {
                is VentaBorradorEvent.DescartadoExitoso        -> cerrar()
                is VentaBorradorEvent.NavigateToConfirmacion   -> {
                    // Leave edit mode before handing off, so the header is not left editable on
                    // return.
                    modoEdicion = false
                    iniciarConf(e.ventaId)
                }
            }
        }
    }

    // Si la venta ya fue procesada por otro, cerrar tras 2 s.
    LaunchedEffect(ui.avisoProcesadaPorOtro) {
        // If the notice clears before the 2 s elapse, this effect restarts and cancels the delay,
        // so the panel stays open.
        if (ui.avisoProcesadaPorOtro != null) {
            delay(2000L)
            cerrar()
        }
    }

    // Rebuilt when viewModel or ventaId changes, because the cancel action captures ventaId to
    // reload that sale.
    val acciones = remember(viewModel, ventaId) { VentaBorradorAcciones(
        onEditarInicio    = { modoEdicion = true },
        onEditarCancelar  = { viewModel.cargar(ventaId); modoEdicion = false },
        onEditarGuardar   = viewModel::guardarEncabezado,

        onIniciarConf     = viewModel::iniciarConfirmacion,
        onCerrar          = { cerrar() },
        onAbrirDescartar  = viewModel::abrirDialogDescartar,

        onClienteBusqueda        = viewModel::updateClienteBusqueda,
        onSeleccionarCliente     = viewModel::seleccionarCliente,
        onLimpiarCliente         = viewModel::limpiarCliente,
        onRefrescarContactos     = viewModel::refrescarContactos,
        onNombreReferencia       = viewModel::updateNombreReferencia,
        onTipoVentaChange        = viewModel::updateTipoVenta,
        onObservacionChange      = viewModel::updateObservacion,
        onComentarioChange       = viewModel::updateComentario,
        onMetodoPagoChange       = viewModel::updateMetodoPago,
        onFechaVencChange        = viewModel::updateFechaVencimiento,
        onDireccionEntregaChange = viewModel::updateDireccionEntrega,

        onEditarLinea  = { lineaEnEdicion = it },
        onQuitarLinea  = { viewModel.quitarLinea(it) },
        onAbrirBuscador= viewModel::abrirBuscador
    ) }

    VentaBorradorContent(
        ui              = ui,
        modoEdicion     = modoEdicion,
        puedeDescartar  = viewModel.puedeDescartar,
        puedeEditar     = viewModel.puedeAgregarProductos,
        acciones        = acciones,
        modifier        = modifier
    )

    DialogResponseBackend(viewModel.dialogState, viewModel::cerrarDialogo)

    if (ui.mostrarDialogDescartar) {
        DescartarPedidoDialog(
            motivo        = ui.motivoDescarte,
            isDescartando = ui.isDescartando,
            onMotivoChange= viewModel::updateMotivoDescarte,
            onConfirmar   = viewModel::confirmarDescarte,
            onCerrar      = viewModel::cerrarDialogDescartar
        )
    }

    // The edit dialog is shown only while a line is held here. Both apply and close clear it.
    lineaEnEdicion?.let { linea ->
        EditarArticuloDialog(
            linea     = linea,
            onAplicar = { precio, presentacion ->
                viewModel.editarLinea(linea.lineaId, precio, presentacion)
                lineaEnEdicion = null
            },
            onCerrar  = { lineaEnEdicion = null }
        )
    }

    if (ui.mostrarBuscador) {
        // Picking a product stores it in productoElegido, which opens the presentation and price
        // dialog below.
        ProductoSelectorCompra(
            productos     = ui.productosBuscador,
            queryBusqueda = ui.busquedaBuscador,
            cargando      = ui.cargandoBuscador,
            onQueryChange = viewModel::setBusquedaBuscador,
            onSeleccionar = { productoElegido = viewModel.seleccionarProductoBuscador(it) },
            onDismiss     = viewModel::cerrarBuscador
        )
    }

    // Delegar presentación + precio al flujo desktop (ProductSelectorDialog).
    productoElegido?.let { producto ->
        ProductSelectorDialog(
            producto  = producto,
            onDismiss = { productoElegido = null },
            onAddClick = { id, precio, cantidad ->
                viewModel.agregarProducto(producto, id, precio, cantidad)
                productoElegido = null
            }
        )
    }
}

// Formatea el importe como moneda con símbolo.
private fun BigDecimal.enQ(): String = Decimal(toPlainString()).formatCurrencyWithSymbol()
