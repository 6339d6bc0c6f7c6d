package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.background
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
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import kotlin.math.abs

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun ResumenDescuentoCard(precioLista: Double, descMonto: Double, precioFinal: Double) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Sign convention: a positive descMonto is a discount, a negative one is a surcharge, and zero
    // is neither. NaN is also neither, because both comparisons are false.
    val hayDescuento = descMonto > 0
    val hayRecargo = descMonto < 0
    val precioMovido = hayDescuento || hayRecargo

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Precio original — tachado si hay descuento o recargo
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            AppText(text = "Precio original", color = cs.onSurfaceVariant, style = ty.bodyMedium)
            // The list price is dimmed and struck through only when a discount or surcharge
            // changed it.
            AppText(
                text = formatCurrencyWithSymbol(precioLista),
                color = cs.onSurfaceVariant.copy(alpha = if (precioMovido) 0.6f else 1f),
                style = ty.bodyMedium.copy(
                    textDecoration = if (precioMovido) TextDecoration.LineThrough else null,
                ),
            )
        }
        // Línea de descuento/recargo
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // When nothing was applied, the label still reads "Descuento aplicado" and the amount
            // shows "—".
            AppText(
                text = if (hayRecargo) "Recargo aplicado" else "Descuento aplicado",
                color = cs.onSurfaceVariant,
                style = ty.bodyMedium,
            )
            AppText(
                text = when {
                    hayDescuento -> "- ${formatCurrencyWithSymbol(descMonto)}"
                    // A negative descMonto is a surcharge, so abs() keeps the sign out of the
                    // formatted amount and "+" carries it. For example, -50.0 shows as "+ "
                    // followed by 50 formatted.
                    hayRecargo -> "+ ${formatCurrencyWithSymbol(abs(descMonto))}"
                    else -> "—"
                },
                color = if (precioMovido) cs.tertiary else cs.onSurfaceVariant,
                style = ty.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
        AppDivider(modifier = Modifier.padding(vertical = 2.dp))
        // Precio final
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(text = "Precio final", fontWeight = FontWeight.SemiBold, style = ty.titleSmall)
            AppText(
                text = formatCurrencyWithSymbol(precioFinal),
                color = if (precioMovido) cs.tertiary else cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = ty.titleLarge,
            )
        }
    }
}
