package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.AfiliacionIva
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDia
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumentosTotales
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalMes
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

@Composable
fun ReporteFiscalScreen(viewModel: ReporteFiscalViewModel) {
    val state by viewModel.uiState.collectAsState()
    val exportState by viewModel.exportState.collectAsState()
    val mesManual by viewModel.mesManual.collectAsState()
    val colors = TiendaAppSaaSTheme.colors
    val s = state
    // Keeps one stable lambda for the dialog while always calling the current view model, so a
    // recomposition with a new view model never saves through an old one.
    val guardar by rememberUpdatedState<suspend (PdfFiscal) -> Boolean> { pdf ->
        viewModel.guardarPdf(pdf)
    }

    // Keyed on exportState: an Error is discarded after 6 seconds, but any state change first
    // cancels the delay, so only an Error that stays on screen is cleared.
    LaunchedEffect(exportState) {
        if (exportState is FiscalExportState.Error) {
            delay(6000)
            viewModel.descartarExport()
        }
    }

    when {
        // Order matters: the missing-permission state wins over loading and error, so a user
        // without access never sees the spinner or a retry prompt.
        s.sinPermiso -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Retry does nothing here, since loading again would not grant access.
                ErrorState(
                    mensaje = "Tu perfil no tiene acceso al Reporte Fiscal (SRI).",
                    onReintentar = { }
                )
            }
        }
        s.isLoading -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = colors.primary)
            }
        }
        s.error != null -> {
            ErrorState(
                mensaje = s.error,
                onReintentar = { viewModel.cargar() }
            )
        }
        else -> {
            // Remembered inside this branch, so the preview flag resets whenever the screen passes
            // through loading or error.
            val vistaPrevia = remember { mutableStateOf(false) }
            // Filled by FiscalContent through onPdfExportadoListo; while it is null, the PDF
            // buttons do nothing.
            var onExportarPdf by remember { mutableStateOf<(suspend () -> Unit)?>(null) }
            val scope = rememberCoroutineScope()
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // Below 1200dp the content uses its compact layout; below 900dp the header also
                // moves out of the content into its own row on top.
                val compacto = maxWidth < 1200.dp
                val reducido = maxWidth < 900.dp
                if (reducido) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        HeaderFiscalSection(
                            selectedRange = s.rango,
                            mesEspecifico = s.mesEspecifico,
                            mesManual = mesManual,
                            efectivo = s.efectivo,
                            isPdfExporting = exportState is FiscalExportState.Exportando,
                            pdfEnabled = s.mes != null,
                            onChipSeleccionado = { viewModel.seleccionarRango(it) },
                            onMesPicked = { viewModel.seleccionarMes(it) },
                            onClickPdf = { onExportarPdf?.let { exportar -> scope.launch { exportar() } } }
                        )
                        // The header above already handles the PDF button and range chips, so the
                        // content gets no export callback and hides its own header; weight makes
                        // it fill the remaining height.
                        FiscalContent(
                            state = s,
                            compacto = compacto,
                            reducido = reducido,
                            onRegistrarCierre = { viewModel.registrarCierre() },
                            onExportarPdf = null,
                            onVistaPreviaPdf = { vistaPrevia.value = true },
                            onPdfExportadoListo = { onExportarPdf = it },
                            mostrarHeader = false,
                            modifier = Modifier
                                .weight(1f, fill = true)
                                .fillMaxWidth()
                        )
                    }
                } else { FiscalContent(
                    state = s,
                    compacto = compacto,
                    reducido = reducido,
                    onRegistrarCierre = { viewModel.registrarCierre() },
                    onExportarPdf = { onExportarPdf?.let { exportar -> scope.launch { exportar() } } },
                    onVistaPreviaPdf = { vistaPrevia.value = true },
                    onPdfExportadoListo = { onExportarPdf = it },
                    onChipSeleccionado = { viewModel.seleccionarRango(it) },
                    onMesPicked = { viewModel.seleccionarMes(it) },
                    mesManual = mesManual,
                    pdfExportState = exportState,
                    modifier = Modifier.fillMaxSize()
                )
                }
            }
            // The dialog needs the month data; without it nothing is shown, even while the flag is
            // true.
            if (vistaPrevia.value) {
                s.mes?.let { mes ->
                    FiscalVistaPreviewDialog(
                        mes = mes,
                        estadoExportacion = exportState,
                        onGuardar = guardar,
                        onDismiss = { viewModel.descartarExport()
                            vistaPrevia.value = false })
                }
            }
        }
    }
}

private data class FiscalChipSeleccion(
    val label: String,
    val icon: ImageVector,
    val rango: RangoFecha?,
    val esMesEspecifico: Boolean
)

// Fecha fija para que las vistas previas sean reproducibles.
private val HOY_EJEMPLO = LocalDate(2026, 11, 4)

// Mes de ejemplo con ventas diarias (domingos sin ventas) y compras cada seis días.
private fun mesEjemplo(periodo: PeriodoFiscal): FiscalMes {
    /**
     * One entry per day up to finReal's day of month, e.g. 31 entries for a period ending on the
     * 31st.
     */
    val dias = (0 until periodo.finReal.day).map { i ->
        val fecha = periodo.inicio.plus(i, DateTimeUnit.DAY)
        // Ordinal 6 is Sunday. % binds before +, so for i = 20: 20 * 137 = 2740, 2740 % 2400 =
        // 340, 1800 + 340 = 2140.
        val ventas = if (fecha.dayOfWeek.ordinal == 6) 0 else 1800 + i * 137 % 2400
        // Purchases only on i = 2, 8, 14, 20, 26; for i = 8: 728 % 1500 = 728, giving 3928.
        val compras = if (i % 6 == 2) 3200 + i * 91 % 1500 else 0
        FiscalDia(
            fecha,
            if (ventas == 0) 0L else 10L + i % 9,
            Decimal("$ventas.00"),
            Decimal("0"),
            Decimal("$compras.00"),
            Decimal("0")
        )
    }
    /**
     * The month number is fixed at 10, which matches the previous month of HOY_EJEMPLO.
     */
    return FiscalMes(
        periodo.inicio.year,
        10,
        periodo.inicio,
        periodo.finReal,
        true,
        periodo.plazoDeclaracion,
        FiscalResumenVentas(412L, Decimal("86450.00"), Decimal("9262.50")),
        FiscalComprasResumen.vacio(),
        Decimal("1250.00"),
        Decimal("2372.50"),
        Decimal.ZERO,
        FiscalDocumentosTotales(3L, Decimal("845.00"), Decimal("90.54")),
        emptyList(),
        emptyList(),
        dias
    )
}

/**
 * With conSinDefinir false, the last two counts are zero and the first optional count drops from 7
 * to 2.
 */
private fun comprasEjemplo(conSinDefinir: Boolean = true): FiscalComprasResumen {
    return FiscalComprasResumen(
        38L,
        Decimal("52300.00"),
        Decimal("5603.57"),
        if (conSinDefinir) 7L else 2L,
        Decimal("4120.00"),
        if (conSinDefinir) 5L else 0L,
        Decimal("3010.00"),
        if (conSinDefinir) 3L else 0L
    )
}

private fun estadoEjemplo(
    afiliacion: AfiliacionIva = AfiliacionIva.GENERAL,
    conMes: Boolean = true,
    conCierre: Boolean = true
): ReporteFiscalUiState {
    // The calendar month before HOY_EJEMPLO, used both as the shown month and as the closed
    // period.
    val anterior = PeriodoFiscal.actual(RangoFecha.MES, HOY_EJEMPLO).desplazar(-1)
    // Without a month, the current week is shown while the previous month's cierre can still be
    // present.
    val periodo = if (conMes) anterior else PeriodoFiscal.actual(RangoFecha.SEMANA, HOY_EJEMPLO)
    val resumen = FiscalResumenVentas(412L, Decimal("86450.00"), Decimal("9262.50"), afiliacion)
    val compras = comprasEjemplo(conSinDefinir = false)
    // Régimen general: débito menos crédito; otros regímenes usan un valor fijo.
    val ivaAPagar = if (afiliacion == AfiliacionIva.GENERAL) {
        // With the sample data: 9262.50 - 5603.57 = 3658.93.
        resumen.ivaDebito - compras.ivaCredito
    } else {
        Decimal("4322.50")
    }
    return ReporteFiscalUiState(
        hoy = HOY_EJEMPLO,
        periodo = periodo,
        resumen = resumen,
        efectivo = periodo,
        compras = compras,
        ivaAPagar = ivaAPagar,
        cierre = if (conCierre) CierreMesFiscal(anterior, resumen, compras, true) else null,
        mes = if (conMes) mesEjemplo(anterior) else null
    )
}

/**
 * 1280dp is at least 1200dp, so this preview uses the full layout.
 */
@Preview(name = "Fiscal mes cerrado", widthDp = 1280, heightDp = 900)
@Composable
private fun FiscalMesPreview() {
    TiendaAppSaaSTheme {
        ReporteFiscalScreen(viewModel = FiscalPreviewViewModel(estadoEjemplo()))
    }
}

@Preview(
    name = "Fiscal semana con aviso de cierre oscuro",
    widthDp = 1280,
    heightDp = 800
)
@Composable
private fun FiscalSemanaDarkPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ReporteFiscalScreen(
            viewModel = FiscalPreviewViewModel(
                estadoEjemplo(conMes = false, conCierre = true)
            )
        )
    }
}

@Preview(name = "Fiscal pequeño contribuyente", widthDp = 1280, heightDp = 800)
@Composable
private fun FiscalPequenoPreview() {
    TiendaAppSaaSTheme {
        ReporteFiscalScreen(
            viewModel = FiscalPreviewViewModel(
                estadoEjemplo(
                    afiliacion = AfiliacionIva.RIMPE,
                    conCierre = false
                )
            )
        )
    }
}

/**
 * 820dp is below 900dp, so this preview uses the stacked header layout.
 */
@Preview(name = "Fiscal reducido", widthDp = 820, heightDp = 1100)
@Composable
private fun FiscalReducidoPreview() {
    TiendaAppSaaSTheme {
        ReporteFiscalScreen(viewModel = FiscalPreviewViewModel(estadoEjemplo()))
    }
}

@Preview(name = "Fiscal sin permiso", widthDp = 1280, heightDp = 600)
@Composable
private fun FiscalSinPermisoPreview() {
    TiendaAppSaaSTheme {
        ReporteFiscalScreen(
            viewModel = FiscalPreviewViewModel(ReporteFiscalUiState(sinPermiso = true))
        )
    }
}

/**
 * Renders the PDF composable directly with sample data, with no view model.
 */
@Preview(name = "Fiscal PDF mensual", widthDp = 800, heightDp = 500)
@Composable
private fun FiscalPdfPreview() {
    val periodo = PeriodoFiscal.actual(RangoFecha.MES, HOY_EJEMPLO).desplazar(-1)
    TiendaAppSaaSTheme {
        FiscalReportePdf(
            mes = mesEjemplo(periodo)
        )
    }
}
