package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

// ── Preview ───────────────────────────────────────────────────────────────────

@Preview(widthDp = 1280, heightDp = 800, name = "Préstamos vacío")
@Composable
private fun PrestamosVacioPreview() {
    // Forces the dark theme so the preview renders the same whatever the IDE or system theme is.
    TiendaAppSaaSTheme(themeOverride = ThemeMode.DARK) {
        // Feeds a default PrestamosUiState, a fixed month label and no-op callbacks, so only the
        // empty layout is rendered and no interaction has effect.
        PrestamosContent(
            state         = PrestamosUiState(),
            mesLabel      = "Abril 2026",
            onAccion      = {},
            onSeleccionar = {},
            onCerrarSheet = {},
            onFiltroChange = {},
            onRegistrarPago = { _, _ -> },
            onEliminar     = { _, _, _ -> },
            onExportarExcel = {},
            onExportarPdf     = {},
            onCerrarSesion    = {},
            onMesAnterior     = {},
            onMesSiguiente    = {},
            puedeNavegarSiguiente = false,
        )
    }
}
