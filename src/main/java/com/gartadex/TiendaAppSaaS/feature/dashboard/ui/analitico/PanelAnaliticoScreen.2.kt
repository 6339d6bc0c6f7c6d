package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
fun PanelAnaliticoContent(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
    onCerrar: () -> Unit = {},
    detalle: @Composable (Modifier) -> Unit = { Box(it) },
) {
    // Foco y atajos de teclado: F5 refresca el panel y Escape cierra el detalle abierto.
    val requester = remember { FocusRequester() }
    // Focus is requested once, on first composition, so the shortcuts work without a prior click.
    LaunchedEffect(Unit) { requester.requestFocus() }
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                when {
                    // Both KeyDown and KeyUp of F5 are consumed, so neither reaches other
                    // handlers. Refresh runs only on KeyDown, so one press refreshes once.
                    e.key == Key.F5 -> {
                        if (e.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    // Escape is consumed only while an overlay is open. Otherwise it returns false
                    // and the event passes on to other handlers.
                    e.key == Key.Escape && state.overlay != null -> {
                        if (e.type == KeyEventType.KeyDown) actions.cerrarDetalle()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(requester)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(DashboardDesignTokens.SectionGap),
        ) {
            TopHeader(state, onCerrar)
            Body(state, actions, detalle)
        }
    }
}

@Composable
private fun TarjetasLaterales(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
) {
    ResultadoPeriodoCard(state, actions.toggleUtilidad)
    // Only this card depends on the summary. The other two still render without one.
    state.resumen?.let { DineroActualCard(it) }
    PosicionFinancieraCard(state, actions.posicion)
}

@Composable
private fun HeroPanel(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
    modifier: Modifier = Modifier,
) {
    // Sin resumen no hay nada que mostrar en la tarjeta principal.
    val resumen = state.resumen ?: return
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        TrendHero(state, actions.volverAlVivo)
        StatsRow(state)
    }
}

// ---------------------------------------------------------------- cuerpo

@Composable
private fun Body(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
    detalle: @Composable (Modifier) -> Unit,
) {
    AppContentFrame(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DashboardDesignTokens.EdgePadding)
            .padding(bottom = DashboardDesignTokens.EdgePadding),
        maxWidth = DashboardDesignTokens.PanelMaxWidth,
    ) {
        // The Box lets the main column, the error message and the overlay share the same area.
        Box(Modifier.fillMaxSize()) {
            // Columna principal: solo se muestra con resumen disponible o con
            // una carga en curso.
            if (state.resumen != null || state.cargando) {
                AppPanelFrame(Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 28.dp, vertical = 22.dp),
                        verticalArrangement = Arrangement.spacedBy(DashboardDesignTokens.ContentGap),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            TiempoLabel(state, actions.actualizar)
                            // The spinner also shows during the initial load, not just a manual
                            // refresh.
                            RefreshBoton(
                                refrescando = state.refrescando || state.cargando,
                                onClick = actions.refresh,
                            )
                        }
                        TrendHero(state, actions.volverAlVivo)
                        StatsRow(state)
                        WarmerCoolerRow(state)
                        DonutsRow(state, actions.responsable)
                    }
                }
            } else if (state.errorPeriodo != null) {
                MensajeCentral(
                    modifier = Modifier.fillMaxSize(),
                    icono = { ICloudError("rgba(17,24,39,0.32)", 46.dp) },
                    titulo = "No pudimos cargar el periodo",
                    detalle = "Intentá de nuevo desde el botón Refresh.",
                )
            }
            // El detalle se monta encima solo cuando hay un overlay abierto.
            if (state.overlay != null) detalle(Modifier.fillMaxSize())
        }
    }
}
