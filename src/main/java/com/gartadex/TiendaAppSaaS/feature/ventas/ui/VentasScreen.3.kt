package com.gartadex.TiendaAppSaaS.feature.ventas.ui;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.FlowRow;
import androidx.compose.foundation.layout.fillMaxWidth;
import androidx.compose.foundation.layout.padding;
import androidx.compose.runtime.Composable;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.dp;

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme;
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens;

// ─── Panel unificado de filtros activos ──────────────────────────────────────

/**
 * Fila de chips/pastillas que describe los filtros activos. Desaparece por
 * completo cuando no hay nada filtrado y despliega un chip por cada filtro
 * activo.
 */
@Composable
private fun FiltrosActivos(state: VentasUiState, actions: VentasActions) {
    // Each chip carries its own onRemove, which receives the actions, so this row clears any
    // filter without knowing which one it is.
    val chips = state.chipsFiltrosActivos()
    // Returning before FlowRow emits nothing, so an unfiltered screen keeps no empty row or
    // padding.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme

    // Chips wrap onto new lines when they overflow the width, spaced 6dp apart and
    // Dimens.spaceSmall between lines.
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically
    ) {
        // Un chip por cada filtro activo; al quitarlo se limpia ese filtro
        chips.forEach { chip ->
            Chip(
                text = chip.texto,
                containerColor = cs.primary.copy(alpha = 0.12f),
                contentColor = cs.primary,
                iconBg = cs.primary.copy(alpha = 0.20f),
                onRemove = { chip.onRemove(actions) }
            )
        }
    }
}
