package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.QuetzalCard
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoDetallePanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleConsultaPanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import kotlinx.datetime.LocalDate

@Composable
fun PanelAnaliticoScreen(
    viewModel: PanelAnaliticoViewModel,
    ventaDetalle: VentaDetalleViewModel,
    gastoDetalle: GastosViewModel,
    onCerrar: () -> Unit,
    guardarPdf: suspend (PdfFinanciero) -> Boolean,
) {
    val state by viewModel.state.collectAsState()
    // The actions below are remembered only per viewModel and onCerrar, so they read guardarPdf
    // through this updated state. A new guardarPdf passed on recomposition is used without
    // rebuilding the actions, and an old one is never kept.
    val save by rememberUpdatedState(guardarPdf)
    // Keyed on viewModel and onCerrar, so a new callback for either rebuilds the actions before
    // they reach the view model.
    val actions = remember(viewModel, onCerrar) {
        viewModel.actions(
            onCerrar = onCerrar,
            guardarPdf = { pdf -> save(pdf) },
        )
    }
    PanelAnaliticoContent(
        state = state,
        // The open overlay decides which detail panel is shown.
        detalle = { modifier ->
            if (state.overlay == OverlayDetalle.GASTO) {
                GastoDetallePanel(gastoDetalle, actions.cerrarDetalle, modifier)
            } else {
                // Any overlay other than GASTO shows the sale detail.
                VentaDetalleConsultaPanel(ventaDetalle, actions.cerrarDetalle, modifier)
            }
        },
    )
}

@Composable
internal fun PanelAnaliticoContent(
    state: PanelAnaliticoUiState,
    detalle: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier,
) {
    QuetzalCard(modifier = modifier.fillMaxWidth(), padding = 0.dp) {
        // The selector and the animated lists are composed only while no detail overlay is open.
        if (state.overlay == OverlayDetalle.NINGUNO) {
            Column(modifier = Modifier.padding(bottom = 10.dp)) {
                PanelAnaliticoSelectorMovimiento(
                    estado = state.movimiento,
                    onCambiar = state.actions.cambiarMovimiento,
                )
                AnimatedContent(
                    targetState = state.movimiento,
                    transitionSpec = {
                        val enfoque = if (targetState == MovimientoAnalisis.VENTAS) -1 else 1
                        (slideInHorizontally { enfoque * it / 10 } + fadeIn()).togetherWith(
                            slideOutHorizontally { -enfoque * it / 10 } + fadeOut()
                        )
                    },
                    label = "panelAnaliticoMovimiento",
                ) { movimiento ->
                    when (movimiento) {
                        MovimientoAnalisis.VENTAS -> PanelVentasContent(
                            ventas = state.ventas,
                            actions = state.actions,
                        )
                        MovimientoAnalisis.GASTOS -> PanelGastosContent(
                            gastos = state.gastos,
                            actions = state.actions,
                        )
                    }
                }
            }
        } else {
            // An open overlay replaces the selector and both lists entirely. The detail is kept
            // between 350 and 580 dp high.
            detalle(Modifier.heightIn(min = 350.dp, max = 580.dp))
        }
    }
}

@Preview(widthDp = 1440, heightDp = 900)
@Composable
private fun PanelAnaliticoPreview() {
    // A fixed date keeps the preview data the same on every render.
    val hoy = LocalDate(2026, 10, 20)
    TiendaAppSaaSTheme {
        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            PanelAnaliticoContent(
                state = PreviewData.panelAnaliticoState(hoy),
                detalle = {},
            )
        }
    }
}

@Preview(name = "Ventas con encabezado fijo", widthDp = 1040, heightDp = 900)
@Composable
private fun PanelVentasPreview() {
    val hoy = LocalDate(2026, 10, 20)
    TiendaAppSaaSTheme {
        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            PanelAnaliticoContent(
                state = PreviewData.panelAnaliticoState(
                    hoy = hoy,
                    movimiento = MovimientoAnalisis.VENTAS,
                ),
                detalle = {},
            )
        }
    }
}

@Preview(name = "Gastos en escritorio reducido", widthDp = 784, heightDp = 680)
@Composable
private fun PanelGastosPreview() {
    val hoy = LocalDate(2026, 10, 20)
    TiendaAppSaaSTheme {
        Box(Modifier.fillMaxSize().padding(8.dp), contentAlignment = Alignment.TopStart) {
            PanelAnaliticoContent(
                state = PreviewData.panelAnaliticoState(
                    hoy = hoy,
                    movimiento = MovimientoAnalisis.GASTOS,
                    detalleVisible = true,
                ),
                detalle = {},
            )
        }
    }
}
