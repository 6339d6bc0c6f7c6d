package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.dinero
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws the cost, sale price and margin block for a product and its profit or loss.
@Composable
private fun CapaTuya(
    nombre: String,
    cadena: AnalisisCadena
) {
    val cs = AppTheme.colorScheme
    // Zero profit counts as positive, so a break-even sale shows green and is labelled as a gain
    // rather than a loss.
    val positivo = cadena.miGanancia >= 0

    // A positive profit is green and a loss uses the error color.
    val acento = if (positivo) cs.successGreen else cs.error

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // The icon is decorative, with no content description, because the title text beside
            // it carries the meaning.
            AppIcon(
                imageVector = AppIcons.storefront,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = acento
            )
            AppText(
                text = "Tú vendes la $nombre",
                style = AppTheme.typography.titleSmall,
                color = acento,
                fontWeight = FontWeight.Bold
            )
        }

        // Both figures take weight 1f, so cost and price split the row evenly, with the spacer
        // between them and the price aligned right.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            CifraHero(
                modifier = Modifier.weight(1f),
                etiqueta = "Te cuesta",
                valor = dinero(cadena.miCosto)
            )
            Spacer(Modifier.width(Dimens.spaceMedium))
            // When the price is not real, a "sugerido" note marks the shown price as suggested
            // rather than the price actually charged.
            CifraHero(
                modifier = Modifier.weight(1f),
                etiqueta = "La vendes a",
                valor = dinero(cadena.miPrecio),
                derecha = true,
                nota = if (cadena.miPrecioEsReal) null else "sugerido"
            )
        }

        // The result sits in a tinted pill that carries the verdict.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(acento.copy(alpha = 0.14f))
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                // Only the label changes with the sign. The amount below shows miGanancia
                // unchanged.
                AppText(
                    text = if (positivo) "Tu ganancia" else "Tu pérdida",
                    style = AppTheme.typography.labelMedium,
                    color = acento
                )
                AppText(
                    text = dinero(cadena.miGanancia),
                    style = AppTheme.typography.titleMedium.merge(TNUM),
                    color = acento,
                    fontWeight = FontWeight.Bold
                )
            }
            // The chip inverts the colors, with accent fill and surface-colored text, so the
            // margin reads as a badge in the same tone as the verdict.
            AppText(
                text = "${pct(cadena.miMargenPct)} margen",
                modifier = Modifier
                    .clip(CircleShape)
                    .background(acento)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                style = AppTheme.typography.labelMedium,
                color = cs.surface,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
