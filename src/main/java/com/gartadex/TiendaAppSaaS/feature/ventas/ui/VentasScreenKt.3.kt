package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

/**
 * The fixed 1280x700 dp canvas renders the screen at a wide landscape size.
 */
@Preview(name = "Ventas cargando", widthDp = 1280, heightDp = 700)
@Composable
private fun VentasCargandoPreview() {
    TiendaAppSaaSTheme {
        // Every action is an empty lambda, so the preview only renders the given state and
        // interactions in it do nothing.
        VentasContent(
            state = VentasUiState(cargando = true),
            actions = VentasActions(
                onRangoSeleccionado = {},
                onCambiarTamanoPagina = {},
                onPaginaAnterior = {},
                onPaginaSiguiente = {},
                onIrAPrimeraPagina = {},
                onIrAUltimaPagina = {},
                onVentaSeleccionada = {},
                onBuscarCodigo = {},
                onLimpiarEscaneo = {},
                onMostrarVentasDelDia = {},
                cerrarVenta = {},
                onExportarExcel = {},
                onExportarPdf = {},
                onMensajeConsumido = {},
            ),
        )
    }
}

@Preview(name = "Ventas escaneo sin resultado", widthDp = 1280, heightDp = 700)
@Composable
private fun VentasEscaneoSinResultadoPreview() {
    TiendaAppSaaSTheme {
        // Pairs an empty result list with a searched code and its message, so this preview shows a
        // scan that matched nothing.
        VentasContent(
            state = VentasUiState(
                cargando = false,
                resultadosBusqueda = emptyList(),
                codigoBuscado = "ABC-999",
                mensajeBusqueda = "No se ha encontrado ninguna venta con el codigo ABC-999.",
            ),
            actions = VentasActions(
                onRangoSeleccionado = {},
                onCambiarTamanoPagina = {},
                onPaginaAnterior = {},
                onPaginaSiguiente = {},
                onIrAPrimeraPagina = {},
                onIrAUltimaPagina = {},
                onVentaSeleccionada = {},
                onBuscarCodigo = {},
                onLimpiarEscaneo = {},
                onMostrarVentasDelDia = {},
                cerrarVenta = {},
                onExportarExcel = {},
                onExportarPdf = {},
                onMensajeConsumido = {},
            ),
        )
    }
}
