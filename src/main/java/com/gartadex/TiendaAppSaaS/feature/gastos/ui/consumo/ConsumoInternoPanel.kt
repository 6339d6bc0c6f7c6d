package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.ProductoSelectorCompra
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.MotivoConsumoInternoResponse

internal val motivosEjemplo = listOf(
    MotivoConsumoInternoResponse("REFACCION", "Refacción del personal"),
    MotivoConsumoInternoResponse("PAPELERIA", "Papelería y limpieza"),
    MotivoConsumoInternoResponse("PROMOCION", "Degustación o promoción"),
    MotivoConsumoInternoResponse("OTRO", "Otro"),
)

/**
 * In these samples cantidadBase equals cantidadUnidades times factorConversion: 2 fardos × 24 = 48
 * u, and 3 × 1 = 3 lb.
 */
internal val lineasEjemplo = listOf(
    LineaConsumoForm(
        id = "1",
        productoId = 1L,
        productoNombre = "Agua Pura Salvavidas 600 ml",
        presentacionId = 5L,
        presentacionNombre = "Fardo",
        factorConversion = Decimal("24"),
        unidadBase = "u",
        cantidadUnidades = Decimal("2"),
        cantidadBase = Decimal("48"),
        cantidadEntera = true,
        costoUnitarioBase = 120.0
    ),
    LineaConsumoForm(
        id = "2",
        productoId = 2L,
        productoNombre = "Café molido La Bendición",
        presentacionId = 9L,
        presentacionNombre = "Libra",
        factorConversion = Decimal("1"),
        unidadBase = "lb",
        cantidadUnidades = Decimal("3"),
        cantidadBase = Decimal("3"),
        cantidadEntera = true,
        costoUnitarioBase = 18.0
    ),
)

@Composable
fun ConsumoInternoPanel(
    viewModel: ConsumoInternoViewModel,
    onCerrar: () -> Unit,
    onRegistrado: (Long) -> Unit,
    modifier: Modifier = Modifier,
    aperturaCajaId: Long? = null,
) {
    val uiState by viewModel.uiState.collectAsState()

    // Runs again whenever viewModel or aperturaCajaId changes, so switching the cash opening
    // re-initialises the form.
    LaunchedEffect(viewModel, aperturaCajaId) {
        viewModel.iniciar(aperturaCajaId)
    }

    // rememberUpdatedState lets the collector below always call the latest onRegistrado without
    // restarting when the caller passes a new lambda, so no emitted gastoId is lost to a relaunch.
    val currentOnRegistrado = rememberUpdatedState(onRegistrado)
    // Keyed only on viewModel, so the gastoRegistrado collection starts once per view model and is
    // cancelled when the panel leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.gastoRegistrado.collect { gastoId ->
            currentOnRegistrado.value(gastoId)
        }
    }

    // One snapshot of the state, so content, selector and dialog all read the same value in this
    // pass.
    val state = uiState
    ConsumoInternoContent(
        state = state,
        callbacks = ConsumoInternoCallbacks(
            onAbrirSelectorProducto = viewModel::abrirSelectorProducto,
            onEditarLinea = viewModel::editarLinea,
            onQuitarLinea = viewModel::quitarLinea,
            onSeleccionarMotivo = viewModel::seleccionarMotivo,
            onUpdateDescripcion = viewModel::updateDescripcion,
            onUpdateObservacion = viewModel::updateObservacion,
            onReintentarMotivos = viewModel::reintentarMotivos,
            onContinuar = viewModel::continuar,
            onVolverADetalle = viewModel::volverADetalle,
            onRegistrar = viewModel::registrar,
            onCerrar = onCerrar,
        ),
        modifier = modifier,
    )

    if (state.mostrarSelectorProducto) {
        ProductoSelectorCompra(
            productos = state.productosSelector,
            query = state.selectorQuery,
            onQueryChange = viewModel::buscarProductos,
            onProductoSeleccionado = viewModel::seleccionarProducto,
            onCerrar = viewModel::cerrarSelectorProducto,
            selectorLoading = state.selectorLoading,
            onRefrescar = viewModel::refrescarProductos,
            selectorSyncActualizado = state.selectorSyncActualizado,
            selectorSyncCount = state.selectorSyncCount,
        )
    }

    // The dialog is shown only while a line is being edited; null hides it.
    state.lineaEnEdicion?.let { linea ->
        ConsumoInternoLineaDialog(
            linea = linea,
            onSeleccionarPresentacion = viewModel::seleccionarPresentacion,
            onUpdateCantidad = viewModel::updateCantidadLinea,
            onConfirmar = viewModel::confirmarLinea,
            onCancelar = viewModel::cancelarLinea
        )
    }
}
