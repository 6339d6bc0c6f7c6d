package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleConsultaPanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetallePanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView

// Read-only detail of a sale, reloaded whenever the selected sale changes.
@Composable
private fun ventaDetalleConsulta(vm: VentaDetalleViewModel, lote: CertificarLoteActions, ventaId: Long, modifier: Modifier) {
    // Keyed on the id, so recomposition with the same sale does not reload, and a new id cancels
    // the pending load before starting another.
    LaunchedEffect(ventaId) { vm.cargar(ventaId) }
    VentaDetalleConsultaPanel(
        vm = vm,
        cerrarVenta = lote.cerrarVenta,
        modifier = modifier,
    )
}

// Full detail panel of a sale, reloaded whenever the selected sale changes.
@Composable
private fun panelVentaDetalle(vm: VentaDetalleViewModel, cerrarVenta: () -> Unit, ventaId: Long, modifier: Modifier) {
    LaunchedEffect(ventaId) { vm.cargar(ventaId) }
    VentaDetallePanel(
        vm = vm,
        cerrarDetalle = cerrarVenta,
        modifier = modifier,
    )
}

@Composable
private fun reporteFiscalSubpantalla(
    documentos: DocumentosFiscalesActions,
    panelVenta: @Composable (Long, Modifier) -> Unit,
    compras: ComprasFiscalesActions,
    lote: CertificarLoteActions,
    ventaPreview: @Composable (Long, Modifier) -> Unit,
    stateDelegate: State<ReporteFiscalUiState>,
) {
    // Reading the state here confines recomposition from state changes to this subscreen switch.
    val state by stateDelegate
    when (state.subpantalla) {
        // The board subscreen adds nothing here.
        SubpantallaFiscal.TABLERO -> Unit
        SubpantallaFiscal.DOCUMENTOS -> DocumentosFiscalesContent(
            state,
            documentos,
            panelVenta,
        )
        SubpantallaFiscal.COMPRAS -> ComprasFiscalesContent(
            state = state,
            actions = compras,
        )
        SubpantallaFiscal.LOTE -> CertificarLoteContent(
            state = state,
            actions = lote,
            ventaDetalle = ventaPreview,
        )
    }
}

@Composable
private fun BoxWithConstraintsScope.reporteFiscalContentBox(state: ReporteFiscalUiState, actions: ReporteFiscalActions) {
    // Wide layouts show the board in columns, narrow ones stack it.
    val columnas = maxWidth >= Dimens.reportColumnsBreakpoint
    when {
        // The skeleton shows only before the first successful load; later reloads keep the loaded
        // board on screen instead of blanking it.
        state.isLoading && !state.cargado -> FiscalSkeleton(columnas = columnas)
        // An error replaces the content only while nothing has loaded yet; once loaded, a failed
        // reload leaves the board visible.
        !state.cargado && state.error != null -> ErrorStateView(
            message = state.error,
            onRetry = actions.recargar,
            isLoading = state.isLoading,
            modifier = Modifier.fillMaxSize(),
        )
        columnas -> Tablero(state, actions)
        else -> TableroApilado(state, actions)
    }
}
