package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductoUiModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTicketPaper
import java.math.BigDecimal

@Composable
fun VentaBorradorPanel(
    viewModel: VentaBorradorViewModel,
    ventaId: Long,
    onCerrar: () -> Unit,
    onIniciarConfirmacion: (VentaEnCobro) -> Unit,
    modifier: Modifier = Modifier
) {
    val st by viewModel.uiState.collectAsStateWithLifecycle()
    // These flags live only in this composition, not in the view model.
    var modoEdicion by remember { mutableStateOf(false) }
    var lineaEnEdicion by remember { mutableStateOf<LineaBorradorUiModel?>(null) }
    var productoElegido by remember { mutableStateOf<ProductoUiModel?>(null) }

    // Runs on first composition and again whenever ventaId changes, so switching to another sale
    // leaves edit mode and reloads that sale's draft.
    LaunchedEffect(ventaId) {
        modoEdicion = false
        viewModel.cargar(ventaId)
    }

    // Adding products is allowed only once the loaded state has a cuentaId.
    val puedeAgregar = st.cuentaId != null
    // Keyed on ventaId so onSalir reloads the sale being shown. Combo lines with a comboUid are
    // removed as a whole combo; any other line, including a combo line without a comboUid, is
    // removed by its own id.
    val acciones = remember(ventaId) {
        VentaBorradorAcciones(
            onEntrar = { modoEdicion = true; viewModel.onEntrarEdicion() },
            onSalir = { modoEdicion = false; viewModel.cargar(ventaId) },
            onAbrirBuscador = { viewModel.abrirBuscador() },
            onSeleccionarLinea = { lineaEnEdicion = it },
            onEliminarLinea = { l ->
                if (l.esCombo && l.comboUid != null) viewModel.eliminarCombo(l.comboUid) else viewModel.eliminarLinea(l.id)
            },
            onIrACobro = { destino -> onIniciarConfirmacion(destino) }
        )
    }

    VentaBorradorContent(
        st = st,
        modoEdicion = modoEdicion,
        puedeAgregar = puedeAgregar,
        acciones = acciones,
        modifier = modifier
    )

    if (st.buscadorAbierto) {
        // Picking a product closes the search sheet and hands the product to CantidadSheet through
        // productoElegido.
        BuscadorProductosSheet(
            onDismiss = { viewModel.cerrarBuscador() },
            onProductoMovil = { p: ProductoConPresentacionesLocal ->
                productoElegido = viewModel.productoUi(p)
                viewModel.cerrarBuscador()
            }
        )
    }

    // The third callback argument is ignored. Clearing productoElegido after adding or dismissing
    // closes the sheet.
    productoElegido?.let { prod ->
        CantidadSheet(
            producto = prod,
            onDismiss = { productoElegido = null },
            onAgregarCerrarPanel = { presentacionId, cantidad, _ ->
                viewModel.agregarProductoSeleccionado(prod, presentacionId, cantidad)
                productoElegido = null
            }
        )
    }

    lineaEnEdicion?.let { linea ->
        EditarArticuloDialog(
            linea = linea, onDismiss = { lineaEnEdicion = null },
            onConfirmar = { cantidad: BigDecimal, comentario: String ->
                viewModel.editarLinea(linea, cantidad, comentario); lineaEnEdicion = null
            }
        )
    }
}

@Composable
private fun VentaBorradorContent(
    st: VentaBorradorUiState,
    modoEdicion: Boolean,
    puedeAgregar: Boolean,
    acciones: VentaBorradorAcciones,
    modifier: Modifier = Modifier
) {
    // imePadding keeps the ticket above the on-screen keyboard.
    Surface(
        modifier = modifier.fillMaxSize().systemBarsPadding().imePadding(),
        color = MaterialTheme.colorScheme.background
    ) {
        // Scrolls so long tickets stay reachable.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                // Cuerpo del ticket: artículos, totales y, si aplica, el efectivo tentativo
                AppTicketPaper {
                    Column(
                        modifier = Modifier.padding(
                            start = Dimens.spaceLarge, top = Dimens.spaceLarge,
                            end = Dimens.spaceLarge, bottom = 24.dp
                        ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        horizontalAlignment = Alignment.Start
                    ) {
                        SeccionArticulos(st, modoEdicion, puedeAgregar, acciones)
                        AppDivider()
                        ResumenTotales(st)
                        // mostrarEfectivoTentativo must only be true when efectivoTentativo is
                        // set, or the !! below throws.
                        if (st.mostrarEfectivoTentativo) {
                            AppDivider()
                            EfectivoTentativo(efectivo = st.efectivoTentativo!!, cambio = st.cambioTentativo)
                        }
                    }
                }
        }
    }
}
