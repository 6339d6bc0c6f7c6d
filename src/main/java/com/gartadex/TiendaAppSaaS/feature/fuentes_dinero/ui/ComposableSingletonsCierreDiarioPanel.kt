/*
 * Holds fixed composable lambdas for the daily-close panel. Three of them are label-only button
 * contents typed as RowScope extensions. One builds a sample FuentesUiState in CIERRE_DIARIO mode
 * that carries a finished close result, and renders CierreDiarioPanel with default callbacks and a
 * local date equal to the close date. The surface lambda passes that content lambda to AppSurface
 * on the theme background.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

/**
 * Cancel label for a button row; its text matches cierreResultadoCancelarTextButton, but it is
 * kept as a separate value.
 */
internal val cierreCancelarTextButton: @Composable RowScope.() -> Unit = {
    AppText(text = "Cancelar")
}

internal val cierreEjecutarButton: @Composable RowScope.() -> Unit = {
    AppText(text = "Ejecutar cierre")
}

internal val cierreResultadoCancelarTextButton: @Composable RowScope.() -> Unit = {
    AppText(text = "Cancelar")
}

// Preview sample: panel in daily-close mode with a finished close result.
internal val cierreDiarioPanelContent: @Composable () -> Unit = {
    val state = FuentesUiState(loadedTenantId = 1L, panelMode = FuentePanelMode.CIERRE_DIARIO, selectedFuente = fuenteDetalleEjemplo(), cierreDiario = CierreDiarioState(CierreFuenteDiarioResponse(cierreFuenteDiarioId = 1L, cierreTiendaDiarioId = 1L, fecha = "2026-10-25", saldoCalculadoSistema = Decimal("1000.00"), saldoRealReportado = Decimal("850.00"), diferencia = Decimal("-150.00"), saldoSiguienteFuente = Decimal("1729.50"), cantidadMovimientos = 14)))
    val callbacks = CierreDiarioCallbacks()
    val nowLocal = LocalDate(year = 2026, monthNumber = 10, dayOfMonth = 25)
    CierreDiarioPanel(
        state = state,
        callbacks = callbacks,
        nowLocal = nowLocal,
    )
}

/**
 * Wraps the sample panel in AppSurface so it draws on the theme background; in that sample,
 * diferencia of -150.00 is the reported 850.00 minus the calculated 1000.00.
 */
internal val cierreDiarioPanelSurface: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = cierreDiarioPanelContent)
}
