package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView

@Composable
fun ReporteProductosContent(
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
) {
    // Remembered above the permission branch, so the value survives toggling between the lock view
    // and content.
    val columnas = remember { mutableStateOf(1) }
    // A denied permission replaces the whole screen, header included.
    if (state.permisoDenegado) {
        BloqueoPermiso()
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Header(state, actions)
            // The local copy lets the else branch pass panel as non-null.
            val panel = state.panel
            when {
                // An error only replaces the screen while there is no panel, so a failed refresh
                // keeps the last loaded panel visible. This check must come before the plain null
                // check, or an error would leave the skeleton showing.
                panel == null && state.error != null ->
                    ErrorStateView(modifier = Modifier.fillMaxSize(), mensaje = state.error, onReintentar = actions.refresh)
                // No panel and no error yet: still loading
                panel == null -> ReporteProductosSkeleton()
                else -> BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) { ->
                    reporteProductosContentBoxBody(columnas, state, panel, actions, this)
                }
            }
        }
    }
}

@Preview(showBackground = true, name = "Empty state")
@Composable
private fun ReporteProductosVacioPreview() {
    // Gives a non-null panel so the preview renders the content body rather than the skeleton.
    val vacio = ReporteProductosUiState(
        desde = java.time.LocalDate.of(2026, 1, 1),
        hasta = java.time.LocalDate.of(2026, 1, 31),
        panel = com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel(
            monedaPrincipal = "MXN",
        ),
    )
    ReporteProductosContent(vacio, ReporteProductosActions())
}
