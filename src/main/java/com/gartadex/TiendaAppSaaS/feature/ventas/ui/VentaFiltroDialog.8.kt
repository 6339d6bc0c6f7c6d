package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import kotlinx.datetime.LocalDate

// Date section body: range chips, the custom-range toggle and, when custom is on,
// the from/until buttons that open the date picker.
@Composable
private fun ColumnScope.SeccionFechaContenido(
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
    draft: VentaFiltroDraft,
    rangoActivo: RangoFecha?,
    hoy: LocalDate,
    personalizado: MutableState<Boolean>,
    eligiendo: MutableState<String?>,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
    ) {
        // Each click lambda is remembered with draft as a key, so it copies the latest draft.
        // personalizado is read through the state at click time, so it needs no key.
        RangoFecha.entries.forEach { r ->
            Chip(
                selected = !personalizado.value && rangoActivo == r,
                label = r.label,
                onClick = remember(rangoActivo, r, onUpdateDraft, draft, hoy) {
                    {
                        // Tapping the active range again clears the dates
                        if (rangoActivo == r && !personalizado.value) {
                            onUpdateDraft(draft.copy(desde = null, hasta = null))
                        } else {
                            // Picking a preset leaves custom mode; otherwise the preset chip could
                            // never show as selected.
                            personalizado.value = false
                            val (d, h) = r.fechas(hoy)
                            onUpdateDraft(draft.copy(desde = d, hasta = h))
                        }
                    }
                },
            )
        }
        Chip(
            selected = personalizado.value,
            label = "Personalizado",
            onClick = remember(onUpdateDraft, draft) {
                {
                    // Turning custom mode on keeps the current dates so they can be adjusted.
                    // Turning it off clears both bounds.
                    personalizado.value = !personalizado.value
                    if (!personalizado.value) {
                        onUpdateDraft(draft.copy(desde = null, hasta = null))
                    }
                }
            },
        )
    }

    // A null bound is announced as "Sin límite", meaning that side of the range is open.
    if (personalizado.value) {
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
            // These "desde"/"hasta" values must match the campo strings that onFechaElegida
            // compares against.
            AppToolbarButton(
                onClick = remember { { eligiendo.value = "desde" } },
                label = "Desde",
                contentDescription = "Desde " + (draft.desde?.let { fechaSoloDia(it) } ?: "Sin límite"),
                compact = true,
            )
            AppToolbarButton(
                onClick = remember { { eligiendo.value = "hasta" } },
                label = "Hasta",
                contentDescription = "Hasta " + (draft.hasta?.let { fechaSoloDia(it) } ?: "Sin límite"),
                compact = true,
            )
        }
    }
}

private fun onFechaElegida(
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
    campo: String,
    draft: VentaFiltroDraft,
    eligiendo: MutableState<String?>,
    fecha: LocalDate,
) {
    eligiendo.value = null
    // Any campo other than "desde" sets hasta. The date is stored as its ISO yyyy-MM-dd string.
    onUpdateDraft(
        if (campo == "desde") draft.copy(desde = fecha.toString())
        else draft.copy(hasta = fecha.toString()),
    )
}
