package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.roundToInt

// Helpers of the image framing dialog: the lock-aspect row of the crop panel,
// the zoom and rotation slider rows, and the margin slider row with its label.

@Composable
private fun CheckProporcionEtiqueta(bloqueada: Boolean) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(
            imageVector = if (bloqueada) AppIcons.lock else AppIcons.lockOpen,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        AppText("Mantener proporción")
    }
}

@Composable
private fun RowScope.FilaZoom(
    e: Encuadre,
    onZoom: (Float) -> Unit,
    minimo: Float,
    habilitado: Boolean,
    onCentrar: () -> Unit
) {
    // Upper zoom bound. minimo must be above zero and below 8, or ln gives an infinite or empty
    // slider range. Example: with minimo 1 the range is 0..2.08, and the slider's midpoint maps to
    // zoom 2.83.
    val zMax = 8f
    // The slider works on the logarithm of the zoom so it moves evenly across the range
    AppSlider(
        value = ln(e.zoom.toDouble()).toFloat(),
        onValueChange = { onZoom(exp(it.toDouble()).toFloat()) },
        valueRange = (ln(minimo.toDouble())).toFloat()..ln(zMax.toDouble()).toFloat(),
        modifier = Modifier.weight(1f),
        enabled = habilitado
    )
    // Disabled while the frame is already centred.
    AppTextButton(onClick = onCentrar, enabled = habilitado && !e.centrado) { AppText("Centrar") }
}

@Composable
private fun RowScope.FilaAngulo(
    e: Encuadre,
    onAngulo: (Float) -> Unit,
    habilitado: Boolean,
    onAnguloCero: () -> Unit
) {
    // Rotation is limited to ±45 degrees.
    AppSlider(e.angulo, onAngulo, -45f..45f, Modifier.weight(1f), habilitado)
    // Shows the angle rounded to whole degrees and resets it to zero, so it is disabled when the
    // angle is exactly zero.
    AppTextButton(
        onClick = onAnguloCero,
        enabled = habilitado && e.angulo != 0f
    ) { AppText("${e.angulo.roundToInt()}°") }
}


/**
 * Only the exact values 0 and 8 get their own labels. Any other percentage reads "Amplio".
 */
private fun etiquetaMargen(pct: Int): String = when (pct) {
    0 -> "Sin margen"
    8 -> "Estándar"
    else -> "Amplio"
}

@Composable
private fun RowScope.FilaMargen(
    pct: Int,
    onMargen: (Int, Boolean) -> Unit,
    habilitado: Boolean,
    cs: ColorScheme
) {
    // Reports whole percents from 0 to 20. The second argument to onMargen is always true here.
    AppSlider(
        value = pct.toFloat(),
        onValueChange = { onMargen(it.roundToInt(), true) },
        valueRange = 0f..20f,
        modifier = Modifier.weight(1f),
        enabled = habilitado
    )
    // The fixed width keeps the slider from shifting as the number of digits changes.
    AppText(
        "$pct %",
        modifier = Modifier.width(44.dp),
        color = cs.onSurfaceVariant,
        textAlign = TextAlign.End,
        style = AppTheme.typography.labelMedium
    )
}
