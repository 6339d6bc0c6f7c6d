package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.theme.TiendaAppSaaSTheme

/* ─────────────────── Crear nueva persona (inline) ────────────────────────── */

// Leading icon of the name field in NuevaPersonaForm.
@Composable
private fun NuevaPersonaIconoNombre(cs: ColorScheme) {
    AppIcon(AppIcons.Person, null, tint = cs.onSurfaceVariant)
}

// Leading icon of the phone field in NuevaPersonaForm.
@Composable
private fun NuevaPersonaIconoTelefono(cs: ColorScheme) {
    AppIcon(AppIcons.Phone, null, tint = cs.onSurfaceVariant)
}

/* ──────────────────────────── Previews ───────────────────────────────────── */

@Preview(showBackground = true, backgroundColor = 0xFF0C0E11)
@Composable
private fun ContraparteSelectorPreview() {
    // Forced dark theme with dynamic color off, so the preview shows the app's own palette
    // whatever the device wallpaper is. It uses the same background as the error preview.
    TiendaAppSaaSTheme(darkTheme = true, dynamicColor = false) {
        // The selection matches the first item (PERSONA, id 1), so the list shows one selected row
        // and one unselected row.
        ContraparteSelectorDialog(
            tab = ContraparteTipo.PERSONA,
            items = listOf(
                ContraparteUiModel(1, "Cliente Demo Uno", "Persona", 320.50, "3000000001",
                    ContraparteTipo.PERSONA),
                ContraparteUiModel(2, "Cliente Demo Dos", "Persona", 150.00, "3000000002",
                    ContraparteTipo.PERSONA)
            ),
            isLoading = false, isRefreshing = false,
            seleccionadaTipo = ContraparteTipo.PERSONA, seleccionadaId = 1, subtitulo = null,
            onTabChange = {}, onRefresh = {}, onSeleccionar = {}, onDismiss = {},
            mostrarTabs = true, listaError = null,
            isCreandoPersona = false, personaError = null,
            onLimpiarPersonaError = {}, onCrearPersona = { _, _ -> }
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF0C0E11)
@Composable
private fun ContraparteSelectorErrorPreview() {
    TiendaAppSaaSTheme(darkTheme = true, dynamicColor = false) {
        // Error state: the list is empty, listaError is set and nothing is selected. Tabs are
        // hidden to preview the single-type layout.
        ContraparteSelectorDialog(
            tab = ContraparteTipo.PROVEEDOR,
            items = emptyList(), isLoading = false, isRefreshing = false,
            seleccionadaTipo = null, seleccionadaId = null, subtitulo = null,
            onTabChange = {}, onRefresh = {}, onSeleccionar = {}, onDismiss = {},
            mostrarTabs = false,
            listaError = "No se pudieron cargar los proveedores.",
            isCreandoPersona = false, personaError = null,
            onLimpiarPersonaError = {}, onCrearPersona = { _, _ -> }
        )
    }
}
