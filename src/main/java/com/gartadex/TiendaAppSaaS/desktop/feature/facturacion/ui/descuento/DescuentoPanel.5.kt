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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * A single card row. The caller passes valor and pct already formatted, and nothing is formatted
 * here.
 */
@Composable
private fun TarjetaOpcionDescuento(
    titulo: String,
    valor: String,
    pct: String,
    color: Color,
    onColor: Color
) {
    val typography = AppTheme.typography
    // Order matters: clip comes before background so the fill follows the rounded shape, and
    // padding comes after background so the color also covers the padded area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(color)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            // The title is drawn at 85% alpha of onColor, so it reads as secondary to the bold
            // value and percentage.
            AppText(
                text  = titulo,
                style = typography.bodyMedium,
                color = onColor.copy(alpha = 0.85f)
            )
            AppText(
                text  = valor,
                style = typography.titleMedium,
                color = onColor,
                fontWeight = FontWeight.Bold
            )
        }
        AppText(
            text  = pct,
            style = typography.titleMedium,
            color = onColor,
            fontWeight = FontWeight.Bold
        )
    }
}

// ── Previews ──────────────────────────────────────────────────────────────────

@Preview
@Composable
private fun DescuentoPanelPreview() {
    TiendaAppSaaSTheme {
        // The callbacks are no-ops, so interacting with the preview never changes its state.
        DescuentoPanel(
            subtotal              = 12_098.0,
            descuentoPctSugerido  = 10,
            useDescuentoSugerido  = false,
            porcentajeCustom      = "10",
            sumandoDescuentoInput = false,
            onPctSugeridoChange   = {},
            onUseSugeridoChange   = {},
            onPctChange           = {},
            onSumandoChange       = {},
            onCancel              = {}
        )
    }
}

@Preview
@Composable
private fun DescuentoPanelManualPreview() {
    TiendaAppSaaSTheme {
        // The custom 5 differs from the suggested 15, so the two percentages can be told apart on
        // screen.
        DescuentoPanel(
            subtotal              = 5_000.0,
            descuentoPctSugerido  = 15,
            useDescuentoSugerido  = false,
            porcentajeCustom      = "5",
            sumandoDescuentoInput = false,
            onPctSugeridoChange   = {},
            onUseSugeridoChange   = {},
            onPctChange           = {},
            onSumandoChange       = {},
            onCancel              = {}
        )
    }
}
