package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRedContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.math.roundToLong

@Composable
private fun Aviso(texto: String, error: Boolean) {
    val cs = AppTheme.colorScheme
    val icono = if (error) AppIcons.ErrorOutline else AppIcons.Warning
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(if (error) cs.dangerRedContainer else cs.warningContainer)
            .padding(Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        AppIcon(icono, null, Modifier.size(18.dp), if (error) cs.dangerRed else cs.warningAccent)
        AppText(texto, color = cs.onSurface, style = AppTheme.typography.bodySmall)
    }
}

@Composable
private fun Cifra(rotulo: String, valor: String, grande: Boolean = false) {
    val cs = AppTheme.colorScheme
    // Bottom alignment keeps the label level with the larger value text when grande is set.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom
    ) {
        // The label's weight takes the free width, pushing the value to the right edge.
        AppText(rotulo, modifier = Modifier.weight(1f), color = cs.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
        AppText(
            valor,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = if (grande) AppTheme.typography.headlineSmall else AppTheme.typography.titleMedium
        )
    }
}

/** Formatea un monto como "Q 1,234.50". */
private fun formatoQ(valor: Double): String {
    // Rounding to whole cents before splitting lets a carry reach the integer part, e.g. 2.999
    // gives 300 cents and prints "Q 3.00", never "Q 2.100".
    val cent = (valor * 100).roundToLong()
    val entero = cent / 100
    val dec = cent % 100
    // Reversing makes the groups of three count from the right: "1234" becomes "4321", then
    // "432,1", then "1,234".
    val enteroStr = entero.toString().reversed().chunked(3).joinToString(",").reversed()
    // padStart keeps single-digit cents two wide, so 5 cents prints ".05".
    return "Q $enteroStr.${dec.toString().padStart(2, '0')}"
}
