package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

/**
 * One list row per fiscal document. The caller supplies the time text and the selection and
 * annulment state.
 */
@Composable
internal fun DocumentoFiscalRow(
    documento: FiscalDocumento,
    hora: String,
    mostrarAnulacion: Boolean,
    seleccionado: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val (fondoTipo, textoTipo) = coloresTipoDte(documento.tipoDte)
    AppElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        containerColor = if (seleccionado) cs.secondaryContainer else null,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The badge shows tipoDte exactly as stored; only the colour lookup is
            // case-insensitive.
            AppText(
                text = documento.tipoDte,
                modifier = Modifier
                    .background(fondoTipo, RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                style = ty.labelSmall,
                color = textoTipo,
                fontWeight = FontWeight.SemiBold,
            )
            // Weight 1 gives this column all leftover width, which keeps the type badge at the
            // start and the ANUL badge at the end.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = numeroDocumento(documento),
                    style = ty.bodyMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    text = hora,
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            // The annulment badge depends only on this flag, not on any field of documento.
            if (mostrarAnulacion) {
                AppText(
                    text = "ANUL",
                    modifier = Modifier
                        .background(cs.surfaceVariant, RoundedCornerShape(8.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}

// Container/content colour pair for the badge of each DTE type.
@Composable
private fun coloresTipoDte(tipoDte: String): Pair<Color, Color> {
    val cs = AppTheme.colorScheme
    // Matching ignores case, so "fact" and "FACT" get the same colours. Any code not listed falls
    // back to the neutral surfaceVariant pair.
    return when (tipoDte.uppercase()) {
        "FACT" -> cs.primaryContainer to cs.onPrimaryContainer
        "FPEQ" -> cs.secondaryContainer to cs.onSecondaryContainer
        "FCAM", "FCAP" -> cs.tertiaryContainer to cs.onTertiaryContainer
        else -> cs.surfaceVariant to cs.onSurfaceVariant
    }
}

@Composable
private fun PanelSinSeleccion() {
    StateViewContent(
        icon = AppIcons.receiptLong,
        iconTint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Elegí un documento",
        message = "Vas a ver la venta, su pago y su certificación sin salir de la lista.",
    )
}

@Composable
private fun RotuloValor(
    rotulo: String,
    valor: String,
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppText(
            text = rotulo,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
        AppText(
            text = valor,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * With serie "A" and numero "123" this gives "A-123". Without a numero it gives "Sin número" even
 * if serie is set, and a serie is never shown on its own.
 */
private fun numeroDocumento(doc: FiscalDocumento): String =
    when {
        doc.numero == null -> "Sin número"
        doc.serie != null -> "${doc.serie}-${doc.numero}"
        else -> doc.numero
    }

@Composable
private fun DocumentoFiscalDialog(
    documento: FiscalDocumento,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    AppDialog(onDismiss = onDismiss, maxWidth = 480.dp) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The title reuses numeroDocumento, so a document without a number reads like "FACT
            // Sin número".
            AppText(
                text = "${documento.tipoDte} ${numeroDocumento(documento)}",
                style = ty.titleMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            RotuloValor(rotulo = "Tipo", valor = documento.tipoDte)
            RotuloValor(rotulo = "Número", valor = numeroDocumento(documento))
            // Closes through the same onDismiss the dialog uses for outside dismissal.
            TextButton(onClick = onDismiss) {
                AppText(
                    text = "Cerrar",
                    style = ty.labelLarge,
                    color = cs.primary,
                )
            }
        }
    }
}
