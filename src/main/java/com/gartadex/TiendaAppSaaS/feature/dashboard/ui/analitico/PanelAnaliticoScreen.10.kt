package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Content of the PDF export dialog: period selector, comparison option, error and actions.
@Composable
private fun PdfDialogContent(
    pdf: EstadoResultadosPdfState,
    state: PanelAnaliticoUiState,
    viewModel: PanelAnaliticoViewModel,
) {
    Column(
        modifier = Modifier.padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText("Estado de resultados", style = AppTheme.typography.titleLarge)
        AppText(
            "Documento formal de pérdidas y ganancias del periodo, en PDF.",
            style = AppTheme.typography.bodySmall,
        )

        AppText("Periodo", style = AppTheme.typography.labelLarge)
        // The export period lives in pdf and changes only through onPdfPeriodoChanged. state.hoy
        // is passed as the selector's reference day.
        SelectorPeriodoFinanciero(
            periodo = pdf.periodo,
            hoy = state.hoy,
            onPeriodoChange = viewModel::onPdfPeriodoChanged,
            enabled = !pdf.generando,
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Every input and action here is disabled while pdf.generando is true. This keeps the
            // period and comparison flag from changing mid-generation, and Cancel can't be pressed
            // until it finishes.
            AppCheckbox(
                checked = pdf.comparar,
                onCheckedChange = { viewModel.onCompararChanged(it) },
                enabled = !pdf.generando,
            )
            AppText("Incluir comparación")
        }

        // The error text is only emitted when non-null, so spacedBy adds no gap for it otherwise.
        pdf.error?.let { error ->
            AppText(
                text = error,
                color = AppTheme.colorScheme.error,
                style = AppTheme.typography.bodySmall,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            AppTextButton(
                onClick = viewModel::cancelarExportarPdf,
                enabled = !pdf.generando,
            ) {
                AppText("Cancelar")
            }
            AppButton(
                onClick = viewModel::generarEstadoResultadosPdf,
                enabled = !pdf.generando,
            ) {
                // Button content is built from the whole pdf state rather than a fixed label.
                PdfButtonContent(pdf)
            }
        }
    }
}
