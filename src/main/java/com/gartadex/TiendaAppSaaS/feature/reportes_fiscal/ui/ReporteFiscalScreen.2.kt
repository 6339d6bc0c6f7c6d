package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// Fiscal report screen body: grabs focus on entry, handles the F5 (reload) and
// Escape shortcuts, and shows the monthly PDF dialog above the surface.
@Composable
internal fun ReporteFiscalContent(
    state: ReporteFiscalUiState,
    actions: ReporteFiscalActions,
    subpantalla: (@Composable () -> Unit)? = {}
) {
    // Remembered so the same requester survives recomposition.
    val focus = remember { FocusRequester() }
    // Runs once, after the first composition, when the requester is already attached. Without
    // focus, onPreviewKeyEvent would receive no keys, so F5 and Escape would do nothing.
    LaunchedEffect(Unit) { focus.requestFocus() }
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent {
                when {
                    it.key == Key.F5 && it.type == KeyEventType.KeyDown -> {
                        actions.recargar(); true
                    }
                    // F5 key-up is consumed too, so it never reaches children
                    it.key == Key.F5 -> true
                    // Only key-down triggers Escape, and whether the event is consumed depends on
                    // the Boolean that actions.escape() returns. Escape key-up always falls
                    // through.
                    it.key == Key.Escape && it.type == KeyEventType.KeyDown -> actions.escape()
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        ReporteFiscalScaffold(
            state = state,
            pantalla = ReporteFiscalPantallaUi.REPORTE,
            accionesHeader = { nav ->
                HeaderFiscal(nav, anio = state.anio, onRecargar = actions.recargar, recargando = state.recargando)
            },
            onGenerarPdf = actions.abrirPdf,
        ) { body ->
            BodyFiscal(state, subpantalla, actions)
        }
    }

    // Only an Error notice passes its message to the dialog. Any other notice kind, or none, gives
    // null.
    FiscalPdfDialog(
        state = state.pdfDialog,
        hoy = state.hoy,
        avisoPdf = (state.pdfAviso as? AvisoPdfFiscal.Error)?.mensaje,
        onMesMenos = actions.mesPdfAnterior,
        onMesMas = actions.mesPdfSiguiente,
        onGenerar = actions.generarPdf,
        onCerrar = actions.cerrarPdf,
    )

}
