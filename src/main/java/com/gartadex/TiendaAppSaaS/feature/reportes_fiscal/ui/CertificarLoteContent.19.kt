package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteEmitido
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Lot list of the certificados card: a divider, then one row per emitted lot
// with its series number, sales count, turn and total.
@Composable
internal fun AnimatedVisibilityScope.certificadosCardContent(
    lotes: List<LoteEmitido>,
    typography: Typography,
    colorScheme: ColorScheme,
) {
    Column {
        // With an empty list only this divider and the bottom spacer are drawn.
        AppDivider()
        lotes.forEach { emitido ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Dimens.spaceLarge,
                        vertical = Dimens.spaceMedium,
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 gives this column whatever width the total leaves, so the total keeps
                // its natural width at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    // A lot without a series number is labelled by its documentoFelId instead. One
                    // line with ellipsis keeps a long label from pushing the total off the row.
                    AppText(
                        text = emitido.serieNumero
                            ?: "Documento ${emitido.documentoFelId}",
                        style = typography.bodyMedium,
                        color = colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Counts every entry of ventaIds as given, so an empty lot shows "0
                        // ventas".
                        AppText(
                            text = "${emitido.lote.ventaIds.size} ventas",
                            style = typography.bodySmall,
                            color = colorScheme.onSurfaceVariant,
                        )
                        // A null numeroTurno shows "Sin turno" rather than an empty label.
                        AppText(
                            text = emitido.lote.numeroTurno?.let { "Turno $it" } ?: "Sin turno",
                            style = typography.bodySmall,
                            color = colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // merge lets TNUM_FISCAL override only the fields it sets on bodyMedium.
                AppText(
                    text = emitido.total.formatCurrencyWithSymbol(),
                    style = typography.bodyMedium.merge(TNUM_FISCAL),
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Spacer(Modifier.height(Dimens.spaceSmall))
    }
}
