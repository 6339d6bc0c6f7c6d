package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoKpis
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Preview(showBackground = true)
@Composable
private fun SeccionesProductosPreview() {
    // Fixed sample state with empty rankings and lists, one scatter point, and previous-period
    // KPIs equal to the current 500 / 120 / 25.0, so the preview needs no data source.
    val state =
        ReporteProductosUiState(
            isLoading = false,
            selectedWindow = VentanaSemana,
            panel =
                ProductoPanel(
                    kpis = ProductoKpis(totalVentas = 500L, itemsVendidos = 120, ticketPromedio = 25.0f, productosActivos = 7),
                    rankingMasVendidos = emptyList(),
                    rankingMenosVendidos = emptyList(),
                    curvaAbc = CurvaAbcResultado(emptyList(), emptyList(), emptyList()),
                    sinRotacion = emptyList(),
                    scatter = listOf(ScatterPunto(productoId = 1L, nombre = "Producto Demo", totalCantidad = 50)),
                    stockBajo = emptyList(),
                    kpisPeriodoAnterior = KpisDelta(500L, 120, 25.0f),
                ),
        )
    AppSurface(color = AppTheme.colorScheme.background) {
        // The !! on panel holds because the state above always has a non-null panel; it also lets
        // the later state.panel reads compile without another !!.
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // Bloque de KPIs
            KpisBloque(
                kpis = state.panel!!.kpis,
                scatter = state.panel.scatter,
                onProductoClick = {},
            )
            // Takes the same one-point scatter list as the KPI block. The alerts card below gets a
            // copy with no error, no selected product and only the SIN_ROTAR filter.
            ScatterCard(
                scatter = state.panel.scatter,
                onProductoClick = {},
            )
            // Card de alertas informativo
            AlertasCard(
                state =
                    state.copy(
                        errorMessage = null,
                        selectedProductoId = null,
                        alertaFilters = setOf(AlertaProducto.SIN_ROTAR),
                    ),
                onAlertaClick = {},
            )
        }
    }
}
