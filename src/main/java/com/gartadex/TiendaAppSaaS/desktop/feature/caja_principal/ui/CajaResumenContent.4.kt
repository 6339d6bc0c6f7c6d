package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

@Composable
fun CajaResumenContent(
    openSession: CashSession?,
    state: CajaResumenUiState,
    onEditGasto: (CashExpense) -> Unit,
    onDeleteGasto: (CashExpense) -> Unit,
    onVerSinSubir: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // Loading
    if (state.isLoading) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = cs.primary, strokeWidth = 3.dp, modifier = Modifier.size(48.dp))
        }
        // While loading, nothing else renders and the KPIs are not built.
        return
    }

    val kpis = Kpis(state, onVerSinSubir)

    Column(modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // ── KPI Row ──
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.fillMaxWidth()) {
            for ((kpi, onClick) in kpis) {
                // Equal weights split the row width evenly across all three cards.
                KpiCard(kpi, tieneApertura = openSession != null, onClick = onClick, modifier = Modifier.weight(1f))
            }
        }

        // ── Sesión Info ──
        if (openSession != null) { SesionInfoCard(session = openSession) }

        // ── Gastos ──
        GastosSection(
            state = state,
            onEditGasto = onEditGasto,
            onDeleteGasto = onDeleteGasto,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// ── Kpis ────────────────────────────────────────────────────────────────────────────────────

private data class Kpi(
    val label: String,
    val value: String,
    val subtitle: String,
    val icon: ImageVector,
    val accentColor: Color? = null,
)

@Composable
private fun Kpis(state: CajaResumenUiState, onVerSinSubir: () -> Unit): List<Pair<Kpi, (() -> Unit)?>> {
    val cs = AppTheme.colorScheme
    val montosVisibles = state.montosVisibles
    /**
     * Hidden amounts take precedence over a load error, so a masked card never shows "—" and gives
     * no hint that loading failed.
     */
    fun mostrarOCensurar(valor: String, censurado: String): String = when {
        !montosVisibles           -> censurado
        state.errorTotales        -> "—"
        else                      -> valor
    }
    val gastosIconAccent = cs.error
    val sumSinSubir = state.ventasSinSubir
    val sumValue  = mostrarOCensurar(state.totalVentas.enQ(), "Q ••••")
    /**
     * Singular is used only for exactly 1; zero takes the plural.
     */
    val sumCount  = "${state.countVentas} ${if (state.countVentas == 1) "transacción" else "transacciones"}"
    /**
     * Expenses use their own error flag rather than errorTotales, so a failed sales total does not
     * blank the expense amount, and the reverse.
     */
    val gastosVal = when {
        !montosVisibles     -> "Q ••••"
        state.errorGastos   -> "—"
        else                -> state.totalGastos.enQ()
    }
    val gastosCount = "${state.gastos.size} ${if (state.gastos.size == 1) "registro" else "registros"}"
    /**
     * For example, 10 sales with 3 not uploaded reads "7 de 10". Counts stay visible even when
     * amounts are hidden.
     */
    val sincronizadasValue = "${state.countVentas - sumSinSubir} de ${state.countVentas}"
    val sincronizadasSub = when {
        sumSinSubir > 0 -> {
            // Only the amount is masked here; errorTotales is not checked.
            val montoStr = if (montosVisibles) {
                state.montoSinSubir.enQ()
            } else "Q ••••"
            "$sumSinSubir sin subir, $montoStr"
        }
        else -> "todo al día"
    }
    val sincronizadasIcon    = if (sumSinSubir > 0) AppIcons.sync else AppIcons.cloud
    val sincronizadasAccent  = if (sumSinSubir > 0) cs.warningAccent else null
    /**
     * Only the sync card is clickable, and only while something is still unuploaded. With
     * everything uploaded, onVerSinSubir is never wired up.
     */
    return listOf(
        Kpi("Ventas del turno",    sumValue,  sumCount,   AppIcons.attachMoney)                             to null,
        Kpi("Gastos del turno",
            value      = gastosVal,
            subtitle   = gastosCount,
            icon       = AppIcons.trendingDown,
            accentColor = gastosIconAccent)                                                                   to null,
        Kpi("Sincronizadas",       sincronizadasValue, sincronizadasSub, sincronizadasIcon,  sincronizadasAccent)
                                                                                                to if (sumSinSubir > 0) onVerSinSubir else null,
    )
}

@Composable
private fun KpiCard(kpi: Kpi, tieneApertura: Boolean, onClick: (() -> Unit)?, modifier: Modifier) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(modifier = modifier, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A null accent falls back to primary for the icon and to onSurface for the value
            // text.
            Icon(kpi.icon, contentDescription = null, tint = kpi.accentColor ?: cs.primary, modifier = Modifier.size(20.dp))
            Text(kpi.label, style = ty.labelLarge, color = cs.onSurfaceVariant)
        }
        // Without an open session the amounts are not meaningful
        Text(if (tieneApertura) kpi.value else "—", style = ty.headlineSmall, color = kpi.accentColor ?: cs.onSurface)
        Text(kpi.subtitle, style = ty.bodySmall, color = cs.onSurfaceVariant)
    }
}
