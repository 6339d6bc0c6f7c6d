package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.OrdenChips(draft: CompraFiltroDraft, onUpdateDraft: (CompraFiltroDraft) -> Unit) {
    // Tapping the chip already selected clears the order to null, which hides the direction chips;
    // only orden changes, so the chosen direction carries over to the next order picked.
    CompraOrden.entries.forEach { op ->
        Chip(
            label      = op.label,
            selected   = draft.orden == op,
            onClick    = {
                onUpdateDraft(draft.copy(
                    orden        = if (draft.orden == op) null else op
                ))
            }
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.DireccionChips(
    draft: CompraFiltroDraft,
    orden: CompraOrden,
    onUpdateDraft: (CompraFiltroDraft) -> Unit
) {
    // Both chips read one boolean, so exactly one of the pair is always selected; labels come from
    // the chosen order's own wording.
    Chip(
        label    = orden.dir.asc,
        selected = draft.ascendente,
        onClick  = { onUpdateDraft(draft.copy(ascendente = true)) }
    )
    Chip(
        label    = orden.dir.desc,
        selected = !draft.ascendente,
        onClick  = { onUpdateDraft(draft.copy(ascendente = false)) }
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.OrdenSeccion(draft: CompraFiltroDraft, onUpdateDraft: (CompraFiltroDraft) -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement   = Arrangement.spacedBy(Dimens.SpaceSmall)
    ) { OrdenChips(draft, onUpdateDraft) }

    // The direction chips only appear once an order is chosen
    draft.orden?.let { op ->
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement   = Arrangement.spacedBy(Dimens.SpaceSmall)
        ) { DireccionChips(draft, op, onUpdateDraft) }
    }
}

@Composable
private fun RowScope.AplicarLabel(filtrosCount: Int) {
    // A zero or negative count drops the parentheses rather than showing "(0)".
    AppText(
        if (filtrosCount > 0) "Aplicar filtros ($filtrosCount)" else "Aplicar filtros"
    )
}
