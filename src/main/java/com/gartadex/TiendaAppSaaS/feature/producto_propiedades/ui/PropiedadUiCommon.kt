/*
 * Shared Compose pieces for showing product properties: a square leading icon and small rounded
 * pills for data type, variant and active state. tipoDatoIcon maps each data type to a vector
 * icon, and PropiedadLeadingIcon and TipoPill both use it for their icons. TipoPill, VariantePill
 * and EstadoPill only pick a label, colours and icon, then hand them to PropiedadPill, which draws
 * all the pills the same way.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconosCatalogo

 /**
  * Each enum value maps to its own icon, and a null type falls back to a generic text-field icon,
  * so callers always get an icon even for unknown types.
  */
 fun tipoDatoIcon(tipo: TipoDatoPropiedad?): ImageVector = when (tipo) {
    TipoDatoPropiedad.TEXTO -> AppIcons.shortText
    TipoDatoPropiedad.NUMERO -> AppIcons.tag
    TipoDatoPropiedad.BOOLEANO -> AppIcons.rule
    TipoDatoPropiedad.FECHA -> AppIcons.calendarMonth
    TipoDatoPropiedad.LISTA -> AppIcons.formatListBulleted
    TipoDatoPropiedad.COLOR -> AppIcons.palette
    null -> AppIcons.textFields
}

// Contenedor cuadrado con icono centrado.
 @Composable
fun PropiedadLeadingIcon(
    tipo: TipoDatoPropiedad?,
    modifier: Modifier = Modifier,
    boxSize: Dp = 40.dp,
    selected: Boolean = false,
    icono: String? = null
) {
    // The selected flag swaps both colours together: primary background with onPrimary tint,
    // otherwise secondaryContainer with onSecondaryContainer, so the icon keeps contrast in either
    // state.
    val cs = AppTheme.colorScheme
    Box(
        modifier = modifier
            .size(boxSize)
            .clip(AppTheme.shapes.medium)
            .background(if (selected) cs.primary else cs.secondaryContainer),
        contentAlignment = Alignment.Center
    ) {
        // A custom icon name from the catalogue takes priority, and the type icon is used only
        // when that lookup yields null. The icon fills half the box, so the default 40.dp box
        // gives a 20.dp icon.
        AppIcon(
            icon = IconosCatalogo.obtener(icono) ?: tipoDatoIcon(tipo),
            contentDescription = tipo?.label,
            modifier = Modifier.size(boxSize * 0.5f),
            tint = if (selected) cs.onPrimary else cs.onSecondaryContainer
        )
    }
}

// Pill genérica: fondo tintado y una fila con un pequeño icono `leading`
// opcional seguido del texto en una sola línea (labelSmall).
 @Composable
fun PropiedadPill(
    label: String,
    container: Color,
    content: Color,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null
) {
    // Clipping comes before background so the tint follows the extraLarge rounded shape.
    Row(
        modifier = modifier
            .clip(AppTheme.shapes.extraLarge)
            .background(container)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the label beside it carries the meaning.
        if (icon != null) {
            AppIcon(
                icon = icon,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = content
            )
        }
        // A single line keeps every pill the same height inside rows.
        AppText(
            label,
            style = AppTheme.typography.labelSmall,
            color = content,
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )
    }
}

// Pill de tipo de dato: superficie neutra + icono del tipo + nombre.
 @Composable
fun TipoPill(tipo: TipoDatoPropiedad?, tipoRaw: String) {
    val cs = AppTheme.colorScheme
    // When the raw type string matched no enum value, the raw text is shown and the icon falls
    // back to the generic null-type icon.
    PropiedadPill(
        label = tipo?.label ?: tipoRaw,
        container = cs.surfaceVariant,
        content = cs.onSurfaceVariant,
        icon = tipoDatoIcon(tipo)
    )
}

// Pill de variante (primaryContainer).
 @Composable
fun VariantePill() {
    val cs = AppTheme.colorScheme
    PropiedadPill(
        label = "Variante",
        container = cs.primaryContainer,
        content = cs.onPrimaryContainer,
        icon = AppIcons.callSplit
    )
}

// Pill de estado activo/inactivo (categorías semánticas: tertiary/error).
 @Composable
fun EstadoPill(activo: Boolean) {
    val cs = AppTheme.colorScheme
    // Active uses the tertiary colours and a check icon, while inactive uses the error colours and
    // a cancel icon.
    PropiedadPill(
        label = if (activo) "Activa" else "Inactiva",
        container = if (activo) cs.tertiaryContainer else cs.errorContainer,
        content = if (activo) cs.onTertiaryContainer else cs.onErrorContainer,
        icon = if (activo) AppIcons.checkCircle else AppIcons.cancel
    )
}
