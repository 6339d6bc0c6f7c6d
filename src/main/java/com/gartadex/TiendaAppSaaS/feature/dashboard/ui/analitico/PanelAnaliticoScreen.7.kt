package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.PermisoDenegadoView

@Composable
private fun PanelAnaliticoContentBody(
    state: PanelAnaliticoUiState,
    onCerrar: () -> Unit,
    actions: PanelAnaliticoActions,
    detalle: @Composable (BoxWithConstraintsScope) -> Unit,
) {
    // Denied permission overrides every load and error state, and the header is not shown.
    if (state.permisoDenegado) {
        PermisoDenegadoView(onCerrar, Modifier.fillMaxSize())
    } else {
        Column(modifier = Modifier.fillMaxSize()) {
            PanelFinancieroHeader(state, actions)
            if (!state.cargado && state.error != null) {
                // Nothing loaded yet and the load failed: full-screen error.
                ErrorStateView(
                    title = "Sin conexión con el servidor",
                    message = state.error,
                    onRetry = actions.refresh,
                    modifier = Modifier.fillMaxSize(),
                )
            } else if (!state.cargado) {
                PanelAnaliticoSkeleton()
            } else {
                // Data already shown: keep it and report the error inline.
                if (state.error != null) {
                    ErrorPanelSeccion(state.error, actions.refresh, state.isLoading)
                }
                // weight(1f) gives the box whatever height the header and inline error leave, and
                // its constraints are passed on so the layout can size itself to them.
                BoxWithConstraints(
                    modifier = Modifier.weight(1f).padding(Dimens.spaceExtraLarge),
                ) {
                    PanelAnaliticoContentLayout(state, actions, detalle, this)
                }
            }
        }
    }
}

@Composable
private fun FlowRowScope.HeroPanelTabs(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
) {
    // Only the GASTOS tab is titled "Gastos"; every other tab, GRAFICA included, reads "Ventas".
    AppText(
        if (state.tab == HeroTab.GASTOS) "Gastos" else "Ventas",
        style = AppTheme.typography.titleSmall,
    )
    // The amount visibility toggle appears only on the GRAFICA tab.
    if (state.tab == HeroTab.GRAFICA) {
        AppIconButton(actions.toggleMontos) {
            AppIcon(
                if (state.mostrarMontos) AppIcons.Visibility else AppIcons.VisibilityOff,
                if (state.mostrarMontos) "Ocultar montos" else "Ver montos",
            )
        }
    }
    HeroTab.entries.forEach { tab ->
        AppFilterChip(
            state.tab == tab,
            remember(actions, tab) { { actions.tab(tab) } },
            { AppText(tab.label) },
        )
    }
}
