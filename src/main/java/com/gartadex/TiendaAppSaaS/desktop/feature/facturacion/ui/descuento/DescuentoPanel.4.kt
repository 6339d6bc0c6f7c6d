package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws the currency result field: a label on the left and the formatted amount on the right.

@Composable
private fun CampoResultadoMoneda(etiqueta: String, valor: Double, prefijo: String = "") {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only strictly positive amounts count as a result; zero, negative values and NaN all fall
    // through to the dash placeholder and the muted colour below.
    val hayValor = valor > 0.0
    val modifier = Modifier
        .fillMaxWidth()
        .clip(AppTheme.shapes.large)
        .background(cs.surfaceVariant.copy(alpha = 0.4f))
        .padding(horizontal = 16.dp, vertical = 12.dp)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppText(
            text = etiqueta,
            style = ty.labelLarge,
            color = cs.onSurfaceVariant
        )
        // With the default empty prefijo the template begins with a space, so trim() removes it
        // and the amount alone is shown, e.g. "" + 12.5 gives just the formatted amount.
        AppText(
            text = if (hayValor) "$prefijo ${formatCurrencyWithSymbol(valor)}".trim() else "—",
            style = ty.titleLarge,
            color = if (hayValor) cs.tertiary else cs.onSurfaceVariant,
            fontWeight = FontWeight.Bold
        )
    }
}
