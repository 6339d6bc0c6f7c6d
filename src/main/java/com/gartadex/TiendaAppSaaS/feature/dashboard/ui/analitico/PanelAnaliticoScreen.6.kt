package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import kotlin.ranges.coerceAtLeast

// Lays out the analytics panel content inside a box with constraints: side-by-side
// columns on wide screens, a stacked scroll column on narrow ones, and a detail
// dialog when an overlay is open on narrow screens.
@Composable
private fun BoxWithConstraintsScope.panelAnaliticoBoxContent(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
    detalle: @Composable (Modifier) -> Unit
) {
    // A scrolling column cannot hand out leftover height, so the hero gets a fixed height: the box
    // height, but never under 420dp. For example, a 300dp-tall box gives a 420dp hero and the page
    // scrolls.
    val compactHeroHeight = maxHeight.coerceAtLeast(420.dp)

    if (maxWidth >= Dimens.financialPanelColumnsBreakpoint) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .weight(0.62f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start
            ) {
                KpisPanel(state = state)
                // Weight 1f lets the hero fill whatever height the KPIs leave.
                HeroPanel(state = state, actions = actions, modifier = Modifier.weight(1f))
            }

            if (state.overlay != null) {
                // While an overlay is open, the detail takes the side cards' 0.38 share, keeping
                // the 0.62/0.38 split.
                detalle(
                    Modifier
                        .weight(0.38f)
                        .fillMaxHeight()
                )
            } else {
                Column(
                    modifier = Modifier
                        .weight(0.38f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The side cards scroll on their own so a long list never squeezes the left
                    // column.
                    TarjetasLaterales(state = state, actions = actions)
                }
            }
        }
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            KpisPanel(state = state)
            HeroPanel(
                state = state,
                actions = actions,
                modifier = Modifier.height(compactHeroHeight)
            )
            TarjetasLaterales(state = state, actions = actions)
        }
    }

    // The wide layout already shows the detail in the right column, so the dialog opens only below
    // the breakpoint; otherwise the detail would appear twice.
    if (maxWidth < Dimens.financialPanelColumnsBreakpoint && state.overlay != null) {
        AppDialog(onDismissRequest = actions.cerrarDetalle, maxWidth = 740.dp) {
            detalle(Modifier)
        }
    }
}
