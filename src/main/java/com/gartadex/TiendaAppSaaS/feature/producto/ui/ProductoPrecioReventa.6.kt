package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Mini-cifra con etiqueta pequeña y valor tabular. */
@Composable
private fun MiniCifra(
    modifier: Modifier,
    etiqueta: String,
    valor: String,
    color: Color,
    fuerte: Boolean = false,
) {
    // Clipping before the background makes the fill follow the rounded shape; padding last keeps
    // content inside it.
    Column(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(AppTheme.colorScheme.background)
            .padding(Dimens.spaceMedium),
    ) {
        AppText(
            text = etiqueta,
            style = AppTheme.typography.labelSmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
        )
        AppText(
            text = valor,
            style = AppTheme.typography.bodySmall.merge(TNUM),
            fontWeight = if (fuerte) FontWeight.Bold else FontWeight.SemiBold,
            color = color,
        )
    }
}

/**
 * Whole-number margin options; 30 is shown as "30%" and reported as 30.0.
 */
@Composable
private fun ChipsMargen(
    opciones: List<Int>,
    seleccion: Double,
    onMargen: (Double) -> Unit,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // A chip is marked only when seleccion equals the option exactly, so a fractional margin
        // such as 25.5 marks none; tapping a marked chip sends its value again rather than
        // clearing it.
        opciones.forEach { opcion ->
            FilterChip(
                selected = seleccion == opcion.toDouble(),
                onClick = { onMargen(opcion.toDouble()) },
                label = { Text(text = "$opcion%") },
            )
        }
    }
}
