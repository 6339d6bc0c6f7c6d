package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento

// Lays out the fiscal documents screen: a sub header above a row with the
// document list and a panel for the open sale or a placeholder.
@Composable
fun DocumentosFiscalesContent(
    state: ReporteFiscalUiState,
    actions: DocumentosFiscalesActions,
    panelVenta: (@Composable (ventaId: Long, modifier: Modifier) -> Unit)?,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Only true when reloading while documents are already listed, so a first load with an
        // empty list doesn't count as a refresh.
        FiscalSubHeader(
            title = "Documentos FEL",
            subtitle = "Facturas certificadas ante SAT",
            state = state,
            onVolver = actions.volver,
            onCambiarRango = actions.cambiarRango,
            onCambiarPeriodo = actions.cambiarPeriodo,
            onRecargar = actions.recargar,
            isRefrescando = state.isCargandoDocumentos && state.documentos.isNotEmpty(),
        )

        // weight(1f) gives the row all the height left under the header.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceExtraLarge,
                    bottom = Dimens.spaceExtraLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            // Without a panel there is nowhere to show a sale, so the list is told it cannot open
            // one.
            ListaDocumentos(
                state = state,
                actions = actions,
                puedeAbrirVenta = panelVenta != null,
                modifier = Modifier.weight(0.6f).fillMaxHeight(),
            )

            Box(
                modifier = Modifier
                    .weight(0.4f)
                    .fillMaxHeight()
                    .clip(AppTheme.shapes.large)
                    .background(AppTheme.colorScheme.surfaceContainerLow),
                contentAlignment = Alignment.TopStart,
            ) {
                val ventaIdAbierta = state.ventaAbiertaId
                // Both checks are needed: an open sale id with no panel supplied falls back to the
                // placeholder instead of showing nothing.
                if (ventaIdAbierta != null && panelVenta != null) {
                    panelVenta(ventaIdAbierta, Modifier.fillMaxSize())
                } else {
                    PanelSinSeleccion()
                }
            }
        }
    }

    // Drawn outside the Column as a dialog; it stays up as long as state.documentoSinVenta is
    // non-null.
    state.documentoSinVenta?.let { doc ->
        DocumentoFiscalDialog(documento = doc, onDismiss = actions.cerrarSinVenta)
    }
}
