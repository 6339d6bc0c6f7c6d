package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Composable that draws the icon selector field:
// an icon, a label and a chevron inside a clickable bordered row.

/**
 * Selector reutilizable de ícono del catálogo.
 *
 * Renderiza un campo clickable con una vista previa del ícono seleccionado
 * y su etiqueta. El padre guarda la clave ([clave], p. ej. "local_soe") y
 * muestra el picker cuando [onClick] se dispara.
 *
 * Props:
 *  - [clave]: clave del ícono actual; sin ítem en el catálogo → estado
 *    "sin ícono" con el emoji-symbols como ícono por defecto.
 *  - [onClick]: abrir el picker.
 *  - [label]: etiqueta tipo campo de formulario (`labelLarge`).
 */
@Composable
fun IconoSelectorField(
    clave: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: String = "Ícono (opcional)",
) {
    val colorScheme = AppTheme.colorScheme
    // A null clave or one missing from the catalogue yields null. The row then shows the
    // emoji-symbols icon and "Sin ícono" instead of failing.
    val item = IconosCatalogo.obtenerItem(clave)
    // The leading icon and the chevron share this tint, so disabling the field dims both to
    // half-alpha onSurfaceVariant.
    val tinte = if (enabled) colorScheme.primary else colorScheme.onSurfaceVariant.copy(alpha = 0.5f)

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(text = label, color = colorScheme.onSurface, style = AppTheme.typography.labelLarge)

        // Modifier order matters. clip precedes background and clickable, so the fill and the
        // ripple follow the rounded shape. padding comes after clickable, so the padded edges are
        // clickable too. The 44 dp minimum height keeps the touch target usable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 44.dp)
                .clip(AppTheme.shapes.small)
                .background(colorScheme.surface)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                .appHover(enabled = enabled)
                .desktopPointer(enabled = enabled)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                imageVector = item?.icon ?: IconosMaterial.emojiSymbols,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = tinte,
            )
            // weight(1f) takes the leftover width, which pins the chevron to the end. Long labels
            // are cut to one line with an ellipsis.
            AppText(
                text = item?.etiqueta ?: "Sin ícono",
                modifier = Modifier.weight(1f),
                color = if (item != null) colorScheme.onSurface else colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium,
            )
            AppIcon(
                imageVector = AppIcons.chevronRight,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = tinte,
            )
        }
    }
}
