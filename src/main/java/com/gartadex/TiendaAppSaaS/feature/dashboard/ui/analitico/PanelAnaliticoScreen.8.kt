package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Members used here and declared in other parts:
//   @Composable private fun ListaFinanciera(state: PanelAnaliticoUiState, actions: PanelAnaliticoActions)
//   fun variacionPanel(actual: Decimal, previo: Decimal): String?
//   @Composable private fun heroPanelFlowContent(state: PanelAnaliticoUiState, actions: PanelAnaliticoActions, scope: FlowRowScope)

// Card content of the hero panel: controls, total with its period, comparison
// with the previous period and the chart or the financial list.
@Composable
private fun ColumnScope.heroPanelCardContent(
    state: PanelAnaliticoUiState,
    resumen: ResumenFinanciero,
    actions: PanelAnaliticoActions,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Header interno: controles del panel en un FlowRow para que jamas clippee.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            heroPanelFlowContent(state, actions, this)
        }

        // Only the GASTOS tab shows expenses. Every other tab, including the list, shows total
        // sales.
        val total = if (state.tab == HeroTab.GASTOS) resumen.gastos else resumen.ventasTotal
        AppText(
            text = total.formatCurrencyWithSymbol(),
            style = AppTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        AppText(
            text = fechaPanel(resumen.desde) + " al " +
                fechaPanel(resumen.hasta),
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )

        // Comparison with the previous period: previous total + % variation.
        // Not shown on the Gastos tab.
        if (state.comparando && state.ventasPrevias != null && state.tab != HeroTab.GASTOS) {
            // The null check in the condition above is what makes previo usable as non-null here.
            val previo = state.ventasPrevias
            // The comparison is always sales against sales. This matches the block being hidden on
            // GASTOS.
            val actual = resumen.ventasTotal
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.Top,
            ) {
                AppText(
                    text = "vs. ${previo.formatCurrencyWithSymbol()}",
                    style = AppTheme.typography.bodySmall,
                )
                // When variacionPanel returns null, only the previous total is shown, with no
                // percentage.
                variacionPanel(actual, previo)?.let { txt ->
                    AppText(text = txt, style = AppTheme.typography.labelLarge)
                }
            }
        }

        // Estado de progreso INMEDIATAMENTE DEBAJO del header (no en medio del panel).
        // El cuerpo NO se reemplaza por un spinner: queda VISIBLE (tenue mientras carga
        // la serie) para no tapar el gráfico Ventas/Gastos ni el contorno de la card.
        if (state.isLoading || state.isLoadingSerie || state.isLoadingDetalle || state.isLoadingComparacion) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // Takes whatever height the header, totals, comparison and progress bar leave over. Only
        // isLoadingSerie dims it to 0.55 alpha; the other loading flags show just the progress
        // bar.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .alpha(if (state.isLoadingSerie) 0.55f else 1f),
        ) {
            // For example, a maxHeight of 400.dp gives a 368.dp chart, and 150.dp is raised to the
            // 180.dp floor, so the chart may overflow short cards. maxHeight is infinite when the
            // parent does not bound the height.
            if (state.tab == HeroTab.GRAFICA) {
                // Chart height follows the available space; 300.dp when unbounded.
                val altura = if (maxHeight.value.isFinite()) {
                    (maxHeight - 32.dp).coerceAtLeast(180.dp)
                } else {
                    300.dp
                }
                GraficaPanelAnalitico(
                    state,
                    actions.refresh,
                    altura = altura,
                )
            } else {
                // Every tab except GRAFICA, including GASTOS, lands on the financial list.
                ListaFinanciera(state, actions)
            }
        }
    }
}
