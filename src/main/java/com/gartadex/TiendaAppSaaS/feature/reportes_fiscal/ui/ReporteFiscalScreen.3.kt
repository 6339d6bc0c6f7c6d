package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

/**
 * Header with title, period selector, PDF and refresh actions, PDF notices and the reload progress
 * bar.
 */
@Composable
private fun Header(state: ReporteFiscalUiState, actions: ReporteFiscalActions) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title column only the width the range selector and buttons
            // leave, so long text ellipsizes instead of pushing the buttons off-screen.
            Column(modifier = Modifier.weight(1f)) {
                AppText("Fiscal / SAT", style = AppTheme.typography.headlineMedium,
                    color = cs.onSurface, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                AppText("Facturación e IVA del período. Solo documentos de producción.",
                    style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically) {
                SelectorRango(state.periodo, state.hoy, actions.cambiarRango, actions.cambiarPeriodo)
                // Disabled while a PDF is being generated, so the toolbar cannot start a second
                // generation over the running one.
                AppToolbarButton(
                    onClick = actions.abrirPdf,
                    contentDescription = "Resumen fiscal en PDF",
                    icon = AppIcons.pictureAsPdf,
                    enabled = !state.pdfDialog.generando,
                )
                // Disabled while loading, so a reload cannot be triggered again before the current
                // one finishes.
                AppToolbarButton(
                    onClick = actions.recargar,
                    contentDescription = "Actualizar",
                    icon = AppIcons.sync,
                    enabled = !state.isLoading,
                )
            }
        }

        (state.pdfAviso as? AvisoPdfFiscal.Listo)?.let { listo ->
            AvisoPdfBanner(aviso = listo, onCerrar = actions.cerrarAvisoPdf)
        }
        // Error notice only shows here while the PDF dialog is closed.
        if (state.pdfAviso is AvisoPdfFiscal.Error && !state.pdfDialog.visible) {
            AvisoPdfBanner(aviso = state.pdfAviso, onCerrar = actions.cerrarAvisoPdf)
        }

        // The bar appears only when a reload runs after data has loaded once, so the first load
        // never shows it in the header.
        if (state.cargado && state.isLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}
