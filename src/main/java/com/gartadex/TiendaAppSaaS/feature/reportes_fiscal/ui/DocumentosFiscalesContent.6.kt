package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.etiquetaTipoDte
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Read-only detail dialog for one fiscal document. It has a fixed header, a scrollable body of
 * label/value rows and a footer with a close button.
 */
@Composable
private fun DocumentoFiscalDialog(
    documento: FiscalDocumento,
    onDismiss: () -> Unit,
) {
    // Back press and outside taps call onDismiss, and so does "Cerrar". The caller must drop this
    // dialog from composition there, or it stays open.
    Dialog(onDismissRequest = onDismiss) {
        // The width is 92% of the available width, capped first at 460dp. On a 360dp screen that
        // gives about 331dp; on wide screens, 0.92 × 460 ≈ 423dp.
        Surface(
            shape = RoundedCornerShape(Dimens.cardRadius),
            color = MaterialTheme.colorScheme.surface,
            modifier = Modifier
                .widthIn(max = 460.dp)
                .fillMaxWidth(0.92f),
        ) {
            Column {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                        .padding(horizontal = 20.dp, vertical = Dimens.spaceExtraLarge),
                ) {
                    AppText(
                        text = etiquetaTipoDte(documento.tipoDte),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    AppText(
                        text = numeroDocumento(documento),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    AppText(
                        text = "Documento sin venta asociada",
                        color = MaterialTheme.colorScheme.getWarningAccent(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The weight with fill = false lets only this body shrink and scroll when the
                // content is taller than the dialog. The header and the close row stay visible,
                // and a short body does not stretch to fill the space.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // A missing receiver name still gets a row with a placeholder. The other
                    // optional fields below leave out their row entirely when null.
                    DatoDialog(rotulo = "Receptor", valor = documento.receptorNombre ?: "Sin nombre")
                    documento.receptorId?.let { DatoDialog(rotulo = "NIT / CUI", valor = it) }
                    DatoDialog(rotulo = "Monto total", valor = formatCurrencyWithSymbol(documento.montoTotal))
                    DatoDialog(rotulo = "IVA", valor = formatCurrencyWithSymbol(documento.montoImpuesto))
                    DatoDialog(rotulo = "Emisión", valor = documento.fechaEmision.fechaHoraFiscal())
                    documento.fechaCertificacion?.let { DatoDialog(rotulo = "Certificación", valor = it.fechaHoraFiscal()) }
                    documento.uuidAutorizacion?.let { DatoDialog(rotulo = "UUID de autorización", valor = it) }
                    // Cancellation rows appear only for cancelled documents. Within them, the name
                    // and reason rows are still left out when null.
                    if (documento.anulado) {
                        DatoDialog(rotulo = "Anulada", valor = documento.fechaAnulacion.fechaHoraFiscal())
                        documento.anuladoPorNombre?.let { DatoDialog(rotulo = "Anulada por", valor = it) }
                        documento.motivoAnulacion?.let { DatoDialog(rotulo = "Motivo", valor = it) }
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    AppTextButton(onClick = onDismiss) { Text("Cerrar") }
                }
            }
        }
    }
}

@Composable
private fun DatoDialog(rotulo: String, valor: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        Column(modifier = Modifier.weight(0.35f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            AppText(
                text = rotulo,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            AppText(text = valor, color = MaterialTheme.colorScheme.onSurface)
        }
    }
}
