/*
 * Android Studio design-time previews of the purchases screen, each drawn at a fixed 1280×800
 * size. Each preview builds a CompraUiState, passes it to previewComprasViewModel, and renders
 * ComprasScreen inside TiendaAppSaaSTheme. The three previews cover a populated state, a default
 * state and an empty dark-mode state. The populated state comes from comprasEjemplo, which also
 * uses compraDetalleEjemplo to fill the open detail panel.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse

// Sample state for the previews: three purchases, filtered by supplier, with the detail panel open.
private fun comprasEjemplo(): CompraUiState =
    CompraUiState(
        comprasPage = PageResponse(
            listOf(
                CompraResumenResponse(1L, 15L, "FACTURA", "A1", "889201", "2026-10-20", "2026-11-19", "CREDITO", "APLICADA", "PAGO_PARCIAL", "STOCK_APLICADO", Decimal("2789.84"), Decimal("1000.00"), Decimal("1739.84"), "Distribuidora Central", null, null, "COM-20261020-000015", Decimal("68.16")),
                CompraResumenResponse(2L, 14L, "RECIBO", null, null, "2026-10-18", null, "CREDITO", "APLICADA", "PENDIENTE_PAGO", "NO_APLICA", Decimal("540.00"), Decimal.ZERO, Decimal("540.00"), "Lácteos del Valle", null, null, "COM-20261018-000014"),
                CompraResumenResponse(3L, 13L, "FACTURA", "B", "1102", "2026-10-15", null, "MIXTO", "APLICADA", "PAGO_PARCIAL", "PENDIENTE_STOCK", Decimal("1200.00"), Decimal("600.00"), Decimal("600.00"), "Abarrotes Mayoreo S.A.", null, null, "COM-20261015-000013")
            ),
            3L,
            1,
            0,
            10,
            false,
            false,
            false
        ),
        cargado = true,
        filtroActivo = CompraFiltroTab.POR_PAGAR,
        estadoFiltro = "APLICADA",
        filtrosVisibles = true,
        proveedorId = 3L,
        proveedorNombre = "Distribuidora Central",
        selectedCompraId = 1L,
        panelMode = CompraPanelMode.DETALLE,
        detalle = compraDetalleEjemplo()
    )

/**
 * Populated case: comprasEjemplo sets selectedCompraId = 1 with panelMode DETALLE, so purchase 1
 * is shown selected next to its detail.
 */
@Preview(name = "Compras", widthDp = 1280, heightDp = 800)
@Composable
private fun ComprasPreview() {
    TiendaAppSaaSTheme {
        ComprasScreen(viewModel = previewComprasViewModel(comprasEjemplo()))
    }
}

/**
 * Renders the screen from a CompraUiState built entirely from its constructor defaults.
 */
@Preview(name = "Compras sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun ComprasSinPanelPreview() {
    TiendaAppSaaSTheme {
        ComprasScreen(viewModel = previewComprasViewModel(CompraUiState()))
    }
}

/**
 * Empty case: the page holds an empty item list, so the screen is shown with no purchases to draw.
 */
@Preview(name = "Compras vacío", widthDp = 1280, heightDp = 800)
@Composable
private fun ComprasVacioPreview() {
    // ThemeMode.DARK is passed explicitly here, while the other two previews take the theme's
    // default mode.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ComprasScreen(viewModel = previewComprasViewModel(CompraUiState(comprasPage = PageResponse(emptyList(), 0, 1))))
    }
}
