package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Tarjeta que compara el costo anterior con el nuevo y, si hay precio de venta,
// la ganancia resultante en cada caso.
@Composable
private fun CostoComparacionCard(
    anteriorCents: Long,
    nuevoCents   : Long,
    pvCents      : Long?   // precio de venta actual del producto (para calcular ganancia)
) {
    val cs       = AppTheme.colorScheme
    // Positive means the cost went up. For example, anterior 1500 and nuevo 1800 give diff 300,
    // which shows as "+" followed by the formatted 300 and uses the error colours. Zero uses
    // neutral colours and gets no sign.
    val diff     = nuevoCents - anteriorCents

    // ── Ganancias calculadas ──────────────────────────────────────────────────
    val gananciaAnt  = pvCents?.takeIf { it > 0 }?.minus(anteriorCents)
    // Both profits are null when pvCents is null, zero or negative, so a missing price never
    // yields a fake profit. A profit can be negative when the cost exceeds the price. For example,
    // pv 2500 and nuevo 1800 give 700, while anterior 3000 gives -500.
    val gananciaNueva = pvCents?.takeIf { it > 0 }?.minus(nuevoCents)

    // ── Colores de diferencia (costo) ─────────────────────────────────────────
    val diffColor = when {
        diff > 0 -> cs.error
        diff < 0 -> cs.successGreen
        else     -> cs.onSurfaceVariant
    }
    // The lower row is tinted by the direction of the cost change, not by whether the profit
    // itself is positive.
    val diffFondo = when {
        diff > 0 -> cs.errorContainer
        diff < 0 -> cs.successGreenContainer
        else     -> cs.surfaceContainerLow
    }
    // This is the text colour on diffFondo. A decrease reuses successGreen over
    // successGreenContainer, and no change falls back to onSurfaceVariant over
    // surfaceContainerLow.
    val diffSobreFondo = when {
        diff > 0 -> cs.onErrorContainer
        diff < 0 -> cs.successGreen
        else     -> cs.onSurfaceVariant
    }

    Column(
        modifier            = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // ── Sección superior: Costo anterior → Costo nuevo → Diferencia ───────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .border(Dimens.borderWidth, cs.outlineVariant, AppTheme.shapes.small)
                .background(cs.surface)
                .padding(horizontal = Dimens.spaceSmall, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            FilaKV(label = "Costo anterior", valor = qCentavos(anteriorCents))
            FilaKV(label = "Costo nuevo",    valor = qCentavos(nuevoCents))
            AppDivider()
            FilaConFlecha(
                label = "Diferencia",
                valor = (if (diff > 0) "+" else "") + qCentavos(diff),
                color = diffColor,
                icono = flecha(diff)
            )
        }

        // ── Sección inferior: Ganancia anterior → Ganancia nueva ──────────────
        // Usa el mismo ancho que el card superior (fillMaxWidth); la columna
        // izquierda ocupa el espacio sobrante con weight(1f) y la derecha se
        // alinea al final.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .background(diffFondo)
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // Both values come from the same pvCents check, so they are null together. Testing
            // both lets each be smart-cast to Long below.
            if (gananciaAnt != null && gananciaNueva != null) {
                // Columna izquierda — ganancia anterior
                Column(
                    modifier            = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppText(
                        "Ganancia ant.",
                        style      = AppTheme.typography.labelSmall,
                        color      = diffSobreFondo.copy(alpha = 0.75f)
                    )
                    AppText(
                        qCentavos(gananciaAnt),
                        style      = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color      = diffSobreFondo
                    )
                }
                // Columna derecha — ganancia nueva
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    AppText(
                        "Ganancia nueva",
                        style      = AppTheme.typography.labelSmall,
                        color      = diffSobreFondo.copy(alpha = 0.75f)
                    )
                    AppText(
                        qCentavos(gananciaNueva),
                        style      = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color      = diffSobreFondo
                    )
                }
            } else {
                // pvCents no disponible: muestra solo la diferencia de costo
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    AppText(
                        "Variación de costo",
                        style      = AppTheme.typography.labelSmall,
                        color      = diffSobreFondo.copy(alpha = 0.75f)
                    )
                    // The sign is added by hand only for increases, matching the "Diferencia" row
                    // above, so both places show a change the same way.
                    AppText(
                        (if (diff > 0) "+" else "") + qCentavos(diff),
                        style      = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color      = diffSobreFondo
                    )
                }
            }
        }
    }
}
