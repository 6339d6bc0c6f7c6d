package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal

// Share of the debit covered by the credit, clamped to [0, 1].
private fun coberturaCredito(debito: Decimal, credito: Decimal): Float {
    // A zero or negative debit is never divided by: any positive credit gives a full bar,
    // otherwise an empty one.
    if (debito.signum() <= 0) return if (credito.signum() > 0) 1f else 0f
    // The values go through their string form to Double, and an unparsable string yields 0.
    val d = debito.toString().toDoubleOrNull() ?: return 0f
    val c = credito.toString().toDoubleOrNull() ?: return 0f
    // For example, debit 200 and credit 50 give 0.25, while credit 300 gives 1.5, clamped to 1.
    return (c / d).toFloat().coerceIn(0f, 1f)
}

@Composable
private fun BarraCobertura(fraccion: Float) {
    val cs = AppTheme.colorScheme
    // The bar starts empty and keeps its animated value across recompositions.
    val anim = remember { Animatable(0f) }
    // A new fraction cancels the running animation and continues from the current value.
    LaunchedEffect(fraccion) { anim.animateTo(fraccion, tween(650, easing = FastOutSlowInEasing)) }
    Box(
        modifier = Modifier.fillMaxWidth().height(12.dp).clip(AppTheme.shapes.small)
            .background(cs.primary.copy(alpha = 0.22f)),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(anim.value).fillMaxHeight().clip(AppTheme.shapes.small)
                .background(cs.successGreen),
        )
    }
}

@Composable
private fun FilaStat(
    label: String,
    valor: String,
    color: Color,
    bold: Boolean = false,
    grande: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(width = 4.dp, height = if (grande) 16.dp else 12.dp)
                .clip(AppTheme.shapes.small)
                .background(color),
        )
        Spacer(Modifier.width(8.dp))
        // The label takes the leftover width, so the value stays right-aligned.
        Text(
            text = label,
            style = AppTheme.typography.bodySmall,
            color = if (bold) AppTheme.colorScheme.onSurface else AppTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        Text(
            text = valor,
            style = if (bold) AppTheme.typography.titleMedium else AppTheme.typography.numericLabel,
            maxLines = 1,
            softWrap = false,
            color = color,
        )
    }
}
