package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

// Contenido del chip: solo el texto de la etiqueta
@Composable
private fun ChipText(label: String) {
    AppText(label)
}

// Al elegir un proveedor se notifica y se cierra el selector
private fun seleccionarProveedor(
    onSeleccionarProveedor: (ProveedorSelectorResponse) -> Unit,
    eligiendoProveedor: MutableState<Boolean>,
    prov: ProveedorSelectorResponse,
) {
    onSeleccionarProveedor(prov)
    // The selector closes only after the callback has received the provider.
    eligiendoProveedor.value = false
}

// personalizado: true cuando el admin eligió manualmente que desea un rango personalizado
@Composable
private fun FlowRowScope.SeccionFechaRangos(
    onUpdateDraft: (CompraFiltroDraft) -> Unit,
    draft: CompraFiltroDraft,
    rangoActivo: RangoFecha?,
    hoy: LocalDate,
    personalizado: MutableState<Boolean>,
) {
    // ── Presets ──────────────────────────────────────────────────────────
    RangoFecha.entries.forEach { rango ->
        val selected = !personalizado.value && rangoActivo == rango
        // While custom mode is on, no preset shows as selected, even if the draft dates match one.
        Chip(
            selected = selected,
            label = rango.label,
            onClick = {
                if (rangoActivo == rango && !personalizado.value) {
                    // Toggle-off: deseleccionar
                    onUpdateDraft(draft.copy(fechaDesde = null, fechaHasta = null))
                } else {
                    // Leaving custom mode first lets this preset show as selected. A click during
                    // custom mode always re-applies the preset, even when rangoActivo already
                    // matches it.
                    personalizado.value = false
                    val (d, h) = rango.fechas(hoy)
                    onUpdateDraft(draft.copy(fechaDesde = d, fechaHasta = h))
                }
            },
        )
    }

    // ── Chip Personalizado ───────────────────────────────────────────────
    Chip(
        selected = personalizado.value,
        label = "Personalizado",
        onClick = {
            personalizado.value = !personalizado.value
            if (!personalizado.value) {
                // Turning custom mode off clears both dates, while turning it on keeps the current
                // dates as a starting point.
                onUpdateDraft(draft.copy(fechaDesde = null, fechaHasta = null))
            }
        },
    )
}
