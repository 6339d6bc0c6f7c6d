package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Composables that fill the filter sections: the delivery section, the order chips, the
// direction chips, the order section and the label of the apply button.
// Chip and EntregaOpcionesChips are declared elsewhere in this file.
@Composable
private fun ColumnScope.EntregaFiltroSection(
    logisticoHabilitado: Boolean,
    cs: androidx.compose.material3.ColorScheme,
    draft: VentaFiltroDraft,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    // The chips are still drawn when logistics is off. This hint only explains why they are
    // disabled.
    if (!logisticoHabilitado) {
        AppText(
            "Seleccioná Con preparación o Con prep. y entrega para habilitar este filtro.",
            color = cs.onSurfaceVariant.copy(alpha = 0.55f),
            style = AppTheme.typography.bodySmall,
        )
    }

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        EntregaOpcionesChips(draft, logisticoHabilitado, onUpdateDraft)
    }
}

@Composable
private fun FlowRowScope.OrdenesFiltroChips(
    draft: VentaFiltroDraft,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    VentaOrden.entries.forEach { op ->
        val selected = draft.orden == op
        // The click lambda is remembered with draft as a key, so it is rebuilt on every draft
        // change and the toggle always compares against the current orden, not a stale one.
        Chip(
            selected = selected,
            label = op.label,
            onClick = remember(onUpdateDraft, draft, op) {
                {
                    // Si se vuelve a tocar, deselecciona (queda sin ordenamiento)
                    onUpdateDraft(draft.copy(orden = if (draft.orden == op) null else op))
                }
            },
        )
    }
}

@Composable
private fun FlowRowScope.DireccionFiltroChips(
    draft: VentaFiltroDraft,
    orden: VentaOrden,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    // Both chips derive from the one ascendente flag, so exactly one of them is always selected.
    Chip(
        selected = draft.ascendente,
        label = orden.dir.asc,
        onClick = remember(onUpdateDraft, draft) { { onUpdateDraft(draft.copy(ascendente = true)) } },
    )
    Chip(
        selected = !draft.ascendente,
        label = orden.dir.desc,
        onClick = remember(onUpdateDraft, draft) { { onUpdateDraft(draft.copy(ascendente = false)) } },
    )
}

@Composable
private fun ColumnScope.OrdenFiltroSection(
    draft: VentaFiltroDraft,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        OrdenesFiltroChips(draft, onUpdateDraft)
    }

    // Direction chips appear only while an orden is chosen. Clearing the orden hides them but
    // keeps the ascendente value in the draft.
    draft.orden?.let { orden ->
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            DireccionFiltroChips(draft, orden, onUpdateDraft)
        }
    }
}

@Composable
private fun RowScope.FiltrosButtonText(filtrosCount: Int) {
    // The count is shown only when positive, so zero gives the plain label.
    AppText(
        if (filtrosCount > 0) "Aplicar filtros ($filtrosCount)" else "Aplicar filtros",
    )
}
