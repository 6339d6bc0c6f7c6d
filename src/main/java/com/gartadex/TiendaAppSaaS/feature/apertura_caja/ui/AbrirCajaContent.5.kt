package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Banner showing the cash-count difference: balanced, surplus or shortfall,
 * with a subtitle and the signed amount.
 */
@Composable
fun FranjaCuadre(diferencia: Long, subtitulo: String) {

    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // A positive difference counts as surplus and a negative one as shortfall; only exactly zero
    // counts as balanced.
    val (fg, bg, label) = when {
        diferencia == 0L  -> Triple(cs.successGreen,
            cs.successGreenContainer, "Cuadrado")
        diferencia > 0L   -> Triple(cs.warningAccent,
            cs.warningContainer, "Sobrante")
        else              -> Triple(cs.error,
            cs.errorContainer, "Faltante")
    }

    // The sign is added here and only the magnitude goes to formatoCentavos, so a shortfall of
    // -1250 becomes "−Q " followed by formatoCentavos(1250). Zero gets a fixed text with no sign.
    val valorTxt = when {
        diferencia == 0L -> "Q 0.00"
        diferencia > 0L  -> "+Q ${formatoCentavos(diferencia)}"
        else             -> "−Q ${formatoCentavos(-diferencia)}"
    }

    Row(
        modifier          = Modifier
            .fillMaxWidth()
            .background(bg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the label block all the free width, which pushes the amount to the end
        // of the row.
        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // ── Icono ──
            if (diferencia != 0L)
                // Shown only when the count is off. It has no content description because the
                // label beside it already states the status.
                AppIcon(icon = AppIcons.warning, contentDescription = null,
                    modifier = Modifier.size(16.dp), tint = fg)

            // ── Textos ──
            Column(Modifier) {
                AppText(label, color = fg,
                    fontWeight = FontWeight.SemiBold, style = ty.labelLarge)
                // Uses the label colour at reduced alpha so the subtitle reads as secondary.
                AppText(subtitulo, color = fg.copy(alpha = 0.75f),
                    style = ty.labelSmall)
            }

        }
        // ── Valor ──
        AppText(valorTxt, color = fg,
            fontWeight = FontWeight.SemiBold,
            style      = ty.titleMedium.merge(TNUM))
    }
}
