/*
 * Renders the fiscal report from a view model's state flows, choosing between a no-access message,
 * a spinner, an error with retry, or the report itself, and adds Compose previews that feed sample
 * states into it. The screen collects uiState, exportState and mesManual and sends user actions
 * (range chips, month pick, registering the closing, PDF export) back to the view model. The
 * content hands up its PDF export action through onPdfExportadoListo, and the screen keeps it in
 * local state so a header or content button can launch it later. A local flag opens a preview
 * dialog that saves the PDF through the view model and clears the export state on dismiss.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.AfiliacionIva
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDia
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumentosTotales
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalMes
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleConsultaPanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetallePanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

// Versión anterior de la pantalla fiscal (exportState, mesManual, FiscalContent…) y sus previews,
// separada de ReporteFiscalScreen.kt: no encaja con el ReporteFiscalViewModel actual y queda fuera del build.

@Composable
fun ReporteFiscalScreen(viewModel: ReporteFiscalViewModel) {
    val state by viewModel.uiState.collectAsState()
    val exportState by viewModel.exportState.collectAsState()
    val mesManual by viewModel.mesManual.collectAsState()
    val colors = TiendaAppSaaSTheme.colors
    // Copied into a plain local so every branch below reads the same snapshot of the state during
    // this composition.
    val s = state
    // rememberUpdatedState keeps the latest lambda, so the dialog's onGuardar always reaches
    // guardarPdf on the current view model even after recomposition.
    val guardar by rememberUpdatedState<suspend (PdfFiscal) -> Boolean> { pdf ->
        viewModel.guardarPdf(pdf)
    }

    // Keyed on exportState, so each new value cancels any pending wait. Only an Error starts the
    // 6-second timer that ends in descartarExport. If the state changes first, the effect restarts
    // and that discard never runs.
    LaunchedEffect(exportState) {
        if (exportState is FiscalExportState.Error) {
            delay(6000)
            viewModel.descartarExport()
        }
    }

    when {
        // Checked before isLoading and error, so a state without permission never shows the
        // spinner or the retry view. The retry callback here does nothing.
        s.sinPermiso -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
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
        // Retrying calls cargar, which goes back through the view model's state.
        s.error != null -> {
            ErrorState(
                mensaje = s.error,
                onReintentar = { viewModel.cargar() }
            )
        }
        else -> {
            // Both values are remembered inside this branch only. If the state falls back to
            // loading or error, they are forgotten, so the dialog closes and the stored export
            // action returns to null.
            val vistaPrevia = remember { mutableStateOf(false) }
            // Stays null until FiscalContent supplies its suspend export action through
            // onPdfExportadoListo. While it is null, PDF clicks do nothing.
            var onExportarPdf by remember { mutableStateOf<(suspend () -> Unit)?>(null) }
            val scope = rememberCoroutineScope()
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // Two breakpoints. At 1000dp, compacto is true and reducido false, so the wide
                // layout is drawn with compact content. At 820dp both are true, so the header sits
                // above the content in a column.
                val compacto = maxWidth < 1200.dp
                val reducido = maxWidth < 900.dp
                // In the reduced layout the header is drawn separately, and its PDF button
                // launches the stored action in the remembered scope. The button is enabled only
                // when s.mes is non-null.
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
                        // Drawn with mostrarHeader = false and onExportarPdf = null, because the
                        // header above already holds the chips and the PDF button. weight(1f)
                        // gives the content the height left below the header.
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
            // The dialog appears only while the flag is set and s.mes is non-null. Dismissing it
            // clears the export state and then lowers the flag.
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

/**
 * Each preview wraps the screen in the theme and a FiscalPreviewViewModel built from sample state.
 * At 1280dp the width is above both breakpoints, so the full layout is drawn.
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
    // Same wide layout as the first preview, but rendered under ThemeMode.DARK with different
    // sample flags.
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
 * 820dp is below both the 900dp and the 1200dp breakpoints, so this preview renders the reduced
 * column with the separate header.
 */
@Preview(name = "Fiscal reducido", widthDp = 820, heightDp = 1100)
@Composable
private fun FiscalReducidoPreview() {
    TiendaAppSaaSTheme {
        ReporteFiscalScreen(viewModel = FiscalPreviewViewModel(estadoEjemplo()))
    }
}

/**
 * sinPermiso = true hits the first branch of the screen whatever the other fields hold.
 */
@Preview(name = "Fiscal sin permiso", widthDp = 1280, heightDp = 600)
@Composable
private fun FiscalSinPermisoPreview() {
    TiendaAppSaaSTheme {
        ReporteFiscalScreen(
            viewModel = FiscalPreviewViewModel(ReporteFiscalUiState(sinPermiso = true))
        )
    }
}

@Preview(name = "Fiscal PDF mensual", widthDp = 800, heightDp = 500)
@Composable
private fun FiscalPdfPreview() {
    // Takes the month period for HOY_EJEMPLO and shifts it back by one, giving the previous month.
    // FiscalReportePdf is drawn directly, without the screen or a view model.
    val periodo = PeriodoFiscal.actual(RangoFecha.MES, HOY_EJEMPLO).desplazar(-1)
    TiendaAppSaaSTheme {
        FiscalReportePdf(
            mes = mesEjemplo(periodo)
        )
    }
}

