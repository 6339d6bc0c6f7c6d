package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import java.time.Instant
import java.time.LocalDate

@Preview(
    name = "Consolidado reducido",
    widthDp = 820,
    heightDp = 900,
)
@Composable
private fun ConsolidadoReducidoPreview() {
    TiendaAppSaaSTheme {
        // All callbacks are no-ops, so taps in the preview change nothing.
        ConsolidadoDiaContent(
            uiState = ConsolidadoDiaUiState(
                isLoading = false,
                fecha = LocalDate.of(2026, 5, 30),
                detalle = ConsolidadoDia(
                    summary = ConsolidadoMapper.summaryDesdeFilas(
                        fecha = LocalDate.of(2026, 5, 30),
                        filas = emptyList(),
                        items = emptyList(),
                        turnos = emptyList(),
                        loadedAt = Instant.EPOCH,
                    ),
                    filas = emptyList(),
                    items = emptyList(),
                    turnos = emptyList(),
                    pinDispositivoGenerado = false,
                    fetchedAt = Instant.EPOCH,
                ),
            ),
            onFechaElegida = {},
            onRecargar = {},
            onExportarPdfRequerido = {},
            onCompartirPdfRequerido = {},
            onLiquidacionRequerida = { _, _, _ -> },
        )
    }
}

@Preview(
    name = "Consolidado d\u00eaa sin turnos",
    widthDp = 1280,
    heightDp = 700,
)
@Composable
private fun ConsolidadoVacioPreview() {
    TiendaAppSaaSTheme {
        // This preview sets the PDF, sharing and error fields explicitly, while the first preview
        // leaves them at their defaults.
        ConsolidadoDiaContent(
            uiState = ConsolidadoDiaUiState(
                isLoading = false,
                isPdfExportando = false,
                isCompartiendoCorreo = false,
                pdfSeguridad = null,
                fecha = LocalDate.of(2026, 5, 30),
                detalle = ConsolidadoDia(
                    summary = ConsolidadoMapper.summaryDesdeFilas(
                        fecha = LocalDate.of(2026, 5, 30),
                        filas = emptyList(),
                        items = emptyList(),
                        turnos = emptyList(),
                        loadedAt = Instant.EPOCH,
                    ),
                    filas = emptyList(),
                    items = emptyList(),
                    turnos = emptyList(),
                    pinDispositivoGenerado = false,
                    fetchedAt = Instant.EPOCH,
                ),
                errorMessage = null,
            ),
            onFechaElegida = { _ -> },
            onRecargar = {},
            onExportarPdfRequerido = {},
            onCompartirPdfRequerido = {},
            onLiquidacionRequerida = { _, _, _ -> },
        )
    }
}
