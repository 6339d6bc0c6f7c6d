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

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

@Composable
private fun ConfirmarCertificacionDialog(lotes: List<LoteConsolidacion>, total: Decimal, onConfirmar: () -> Unit, onCancelar: () -> Unit) {
    // CoreDialog para mostrar la pregunta.
    /**
     * Confirmación de la emisión ante la SAT: resume cuántos documentos y ventas se
     * certificarán, su total, y advierte que la acción no se deshace.
     */
    val documentos = lotes.size
    // One document is emitted per lote, so documentos counts lotes while ventas adds up each
    // lote's sales. For example, lotes with 3 and 2 sales give "2 documentos con 5 ventas".
    val ventas = lotes.sumOf { it.ventas }
    val cs = AppTheme.colorScheme
    // A dismissal goes to onCancelar, like CANCELAR, so only the CERTIFICAR button calls
    // onConfirmar.
    CoreDialog(onDismissRequest = onCancelar) {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
        ) {
            AppText(
                text = if (documentos == 1) "Certificar lote" else "Certificar $documentos lotes",
                style = AppTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold
            )
            // Singular and plural are chosen separately for documents and sales. An empty list
            // reads "0 documentos con 0 ventas". The total is shown as passed in, not derived from
            // lotes here.
            AppText(
                text = "Se ${if (documentos == 1) "emitirá 1 documento" else "emitirán $documentos documentos"} con $ventas ${if (ventas == 1) "venta" else "ventas"} por un total de ${total.formatCurrencyWithSymbol()}. Es una emisión ante la SAT y no se puede deshacer.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
            ) {
                AppTextButton(onClick = onCancelar) {
                    AppText(text = "CANCELAR")
                }
                AppButton(onClick = onConfirmar) {
                    AppText(text = "CERTIFICAR")
                }
            }
        }
    }
}
