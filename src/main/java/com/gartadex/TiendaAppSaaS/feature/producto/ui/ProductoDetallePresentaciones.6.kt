package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.Shapes
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
fun EncabezadoPanel(
    rotulo: String,
    titulo: String,
    onVolver: (() -> Unit)?,
    margenInicio: Dp = Dimens.spaceLarge,
    acciones: @Composable RowScope.() -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    // margenInicio applies only without a back button; with one, the 40dp button supplies its own
    // spacing, so the start padding shrinks to spaceSmall. The 52dp minimum height keeps the
    // header from collapsing when the title is short and there are no actions.
    Row(
        modifier          = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(
                start  = if (onVolver != null) Dimens.spaceSmall else margenInicio,
                top    = 6.dp,
                end    = Dimens.spaceSmall,
                bottom = 6.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null onVolver removes the back button entirely rather than disabling it.
        if (onVolver != null) {
            AppTooltip("Volver (Esc)") {
                // The 40dp clickable surface gives a larger touch target than the icon alone.
                Surface(
                    onClick         = onVolver,
                    color           = Color.Transparent,
                    shape           = Shapes.chipM,
                    modifier        = Modifier.size(40.dp),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(
                            imageVector        = AppIcons.ChevronLeft,
                            contentDescription = "Volver",
                            tint               = cs.onSurface,
                            modifier           = Modifier.size(Dimens.iconSizeUtility),
                        )
                    }
                }
            }
        }
        // weight(1f) gives the text all the width left over, which pushes acciones to the end of
        // the row. The extra 4dp gap appears only next to the back button.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = if (onVolver != null) 4.dp else 0.dp),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment   = Alignment.Start,
        ) {
            AppText(
                text  = rotulo,
                style = AppTheme.typography.labelMedium,
                color = cs.onSurfaceVariant,
            )
            // A single ellipsized line keeps a long title from wrapping, so the header height
            // stays fixed.
            AppText(
                text      = titulo,
                style     = AppTheme.typography.titleSmall,
                color     = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines   = 1,
                overflow   = TextOverflow.Ellipsis,
            )
        }
        acciones()
    }
}
