package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// A read-only labelled field: an icon, a small label and a value,
// with an optional trailing action.
@Composable
private fun CampoLectura(
    valor: String,
    label: String,
    icono: ImageVector,
    modifier: Modifier = Modifier,
    alFinal: Boolean = false,
    multiLinea: Boolean = false,
    accion: (@Composable () -> Unit)? = null
) {
    val colors = AppTheme.colorScheme
    // Clip comes before background so the surface is drawn with rounded corners, and padding comes
    // after it so the surface also fills the padded area.
    Row(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(colors.surface)
            .padding(Dimens.spaceMedium),
        verticalAlignment = if (multiLinea) Alignment.Top else Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The label already says what the field is, so screen readers skip the icon.
        AppIcon(
            imageVector = icono, contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize), tint = colors.onSurfaceVariant
        )
        // The weight lets the text take all leftover width, which pushes the action to the
        // trailing edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (alFinal) Alignment.End else Alignment.Start,
        ) {
            AppText(
                text = label,
                color = colors.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.labelSmall
            )
            // A multi-line value is never truncated; otherwise it stops at two lines with an
            // ellipsis.
            AppText(
                text = valor,
                fontWeight = FontWeight.SemiBold,
                color = colors.onSurface,
                maxLines = if (multiLinea) Int.MAX_VALUE else 2,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium.merge(TNUM)
            )
        }
        // When null, nothing is drawn after the text.
        accion?.invoke()
    }
}
