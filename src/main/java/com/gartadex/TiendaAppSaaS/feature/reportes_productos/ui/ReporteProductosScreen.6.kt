package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoKpis

// Previews of the products report dashboard (dark, empty, loading and no-access states).
@Preview(name = "Tablero Productos oscuro", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosDarkPreview() {
    // Only this preview forces dark mode; the others use the theme's default mode.
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ReporteProductosContent(state = estadoEjemplo(), actions = ReporteProductosActions())
    }
}

@Preview(name = "Tablero Productos sin ventas", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosVacioPreview() {
    // The `!!` assumes estadoEjemplo() returns a non-null panel; if it returns null, this preview
    // throws. Only the KPIs and the three lists are emptied, so the other panel fields keep their
    // sample values.
    val vacio = estadoEjemplo().let { base ->
        base.copy(panel = base.panel!!.copy(
            kpis = ProductoKpis.vacio(), topVendidos = emptyList(),
            topUtilidad = emptyList(), scatter = emptyList(),
        ))
    }
    TiendaAppSaaSTheme { ReporteProductosContent(state = vacio, actions = ReporteProductosActions()) }
}

@Preview(name = "Tablero Productos cargando", widthDp = 1280, heightDp = 900)
@Composable
private fun ReporteProductosCargandoPreview() {
    TiendaAppSaaSTheme {
        ReporteProductosContent(
            state = estadoEjemplo().copy(isLoading = true, panel = null),
            actions = ReporteProductosActions(),
        )
    }
}

@Preview(name = "Tablero Productos sin acceso", widthDp = 1280, heightDp = 700)
@Composable
private fun ReporteProductosSinAccesoPreview() {
    TiendaAppSaaSTheme {
        // Only the panel is cleared here. isLoading keeps the sample's value, whereas the loading
        // preview also sets it to true.
        ReporteProductosContent(
            state = estadoEjemplo().copy(panel = null),
            actions = ReporteProductosActions(),
        )
    }
}
