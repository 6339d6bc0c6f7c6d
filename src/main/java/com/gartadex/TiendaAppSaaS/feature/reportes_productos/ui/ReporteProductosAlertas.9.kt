package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Tarjeta de resumen: rótulo, valor destacado y una línea secundaria. [valorEnColor] decide
 * si el color de acento va en el valor o en la línea secundaria.
 */
@Composable
private fun Resumen(
    modifier: Modifier,
    rotulo: String,
    valor: String,
    sub: String,
    color: Color,
    valorEnColor: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Clip comes before background so the 8%-alpha tint fills only the rounded shape. Padding is
    // applied last so the content sits inside the tint.
    Column(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(color.copy(alpha = 0.08f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        AppText(
            text = rotulo,
            color = cs.onSurfaceVariant,
            style = ty.labelSmall,
        )
        // When valorEnColor is false the value falls back to onSurface, so only one of the two
        // lines carries the accent.
        AppText(
            text = valor,
            color = if (valorEnColor) color else cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = ty.titleSmall.merge(TNUM),
        )
        // The inverse of the value's coloring. When the accent is not on the value, it moves here
        // with a heavier weight and the larger labelMedium style. One line and an ellipsis keep
        // long text from wrapping.
        AppText(
            text = sub,
            color = if (valorEnColor) cs.onSurfaceVariant else color,
            fontWeight = if (valorEnColor) FontWeight.Normal else FontWeight.SemiBold,
            style = (if (valorEnColor) ty.labelSmall else ty.labelMedium).merge(TNUM),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Encabezado de una sección del reporte: título en negrita y, debajo, una línea de
 * explicación en gris.
 */
@Composable
private fun EncabezadoGrupo(titulo: String, explicacion: String) {
    // The larger top padding separates this section from the one above and keeps the heading close
    // to its own content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spaceLarge, bottom = Dimens.spaceSmall),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        AppText(
            text = titulo,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onSurface,
            style = AppTheme.typography.labelLarge,
        )
        AppText(
            text = explicacion,
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
    }
}
