package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

// Splits the available width between the combo list card and, when open, the detail panel.
@Composable
private fun BoxWithConstraintsScope.CombosContenido(
    state: CombosUiState,
    viewModel: CombosViewModel,
    permisos: PermisosCombo
) {
    // The detail panel takes 45% of the width, kept within the design-system bounds.
    val anchoPanel = (maxWidth * 0.45f)
        .coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f lets the list take whatever width remains after the fixed-width panel and
        // spacing, so the list shrinks rather than the panel.
        AppElevatedCard(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Listado(state, viewModel, permisos)
            }
        }
        // With the mode NONE the panel is left out entirely, so the weighted list card fills the
        // whole row instead of leaving an empty gap.
        if (state.panelMode != ComboPanelMode.NONE) {
            // Panel width is fixed from anchoPanel, so a 1000dp container gives 450dp before
            // clamping.
            ComboDetallePanel(
                state = state,
                viewModel = viewModel,
                permisos = permisos,
                modifier = Modifier
                    .width(anchoPanel)
                    .fillMaxHeight()
            )
        }
    }
}
