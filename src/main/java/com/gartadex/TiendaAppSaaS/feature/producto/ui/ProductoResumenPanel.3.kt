package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ── Componentes privados ──────────────────────────────────────

@Composable
private fun FilaResumen(
    icono:          ImageVector,
    label:          String,
    valor:          String,
    monto:          Boolean = false,
) {
    val cs = AppTheme.colorScheme

    // Altura mínima alineada con los campos.
    // Si el texto hace wrap a 2 líneas la fila crece naturalmente, ya que heightIn solo fija el mínimo.
    Row(
        modifier          = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // Decorative icon with no contentDescription. The label text carries the meaning for
        // accessibility.
        AppIcon(
            icono,
            contentDescription = null,
            modifier           = Modifier.size(Dimens.ventaInfoIconSize),
            tint               = cs.onSurfaceVariant,
        )
        // This label has no weight, so the Row measures it before the valor. The valor then gets
        // only the width that remains.
        AppText(
            text     = label,
            color    = cs.onSurfaceVariant,
            style    = AppTheme.typography.bodySmall,
            // Fijado en 1: el label no compite con el valor en espacio.
            maxLines = 1,
        )
        // monto only changes the style by merging TNUM. The valor text is shown exactly as
        // received, with no formatting here.
        AppText(
            text       = valor,
            // La columna DERECHA recibe todo el espacio libre via weight.
            // Esto garantiza que cuando el valor necesite 2 líneas
            // tenga todo el ancho disponible y no se quede encajonado.
            modifier   = Modifier.weight(1f),
            color      = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            textAlign  = TextAlign.End,
            overflow   = TextOverflow.Ellipsis,
            // Hasta 2 líneas: los textos largos hacen wrap antes de truncarse con "...".
            maxLines   = 2,
            style      = if (monto) AppTheme.typography.bodyMedium.merge(TNUM)
                         else       AppTheme.typography.bodyMedium,
        )
    }
}

/**
 * Chip visual para mostrar la clasificación asignada al producto.
 */
@Composable
private fun ClasificacionChip(
    texto:  String,
    icono:  ImageVector,
) {
    // Fill and border are primary at low alpha (0.08 and 0.30), so the chip follows the theme's
    // primary color.
    val cs = AppTheme.colorScheme

    // Modifier order matters here. clip comes first so the background fill follows the large
    // shape. The border takes the same shape so its edge matches the fill. padding goes last so
    // the content sits inside both.
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.large)
            .background(cs.primary.copy(alpha = 0.08f))
            .border(1.dp, cs.primary.copy(alpha = 0.30f), AppTheme.shapes.large)
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        AppIcon(
            icono,
            contentDescription = null,
            modifier           = Modifier.size(15.dp),
            tint               = cs.primary,
        )
        // No maxLines is set, so a long texto can wrap inside the chip.
        AppText(
            text       = texto,
            color      = cs.onSurface,
            fontWeight = FontWeight.Medium,
            style      = AppTheme.typography.labelMedium,
        )
    }
}
