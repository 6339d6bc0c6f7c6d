/*
 * Draws a full-width rounded banner with an icon, an optional title and a message, and asks the
 * caller to dismiss it through onCerrar after a timeout. The exito flag chooses the container
 * color, the tint, the icon and the delay. Whether titulo is present chooses the message's style
 * and color.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer

import kotlinx.coroutines.delay

// ---------------------------------------------------------------------------
// Se auto-cierra tras 2 s (éxito) o 6 s (error).
// Dos variantes de colores: verde (éxito) / ámbar-naranja (error/aviso).
@Composable
fun AppAvisoBanner(
    exito: Boolean,
    mensaje: String,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
    titulo: String? = null,
) {
    val cs = AppTheme.colorScheme

    // The effect is keyed on exito and mensaje, so a new message restarts the countdown from zero,
    // while changing titulo or onCerrar does not. If the banner leaves composition first, the
    // delay is cancelled and onCerrar is never called.
    LaunchedEffect(exito, mensaje) {
        delay(if (exito) 2000L else 6000L)
        onCerrar()
    }

    val colorFondo   = if (exito) cs.successGreenContainer else cs.warningContainer
    val colorTexto   = if (exito) cs.successGreen          else cs.warningAccent
    // The icon tint reuses the accent text color, so both variants stay consistent.
    val colorIcono   = colorTexto

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colorFondo)
            .padding(
                horizontal = Dimens.spaceLarge,
                vertical   = Dimens.spaceMedium,
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        AppIcon(
            icon               = if (exito) AppIcons.checkCircle else AppIcons.warning,
            contentDescription = null,
            tint               = colorIcono,
        )
        // The title sits in the same Row, so it appears to the left of the message, not above it.
        if (titulo != null) {
            AppText(
                text       = titulo,
                style      = AppTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                color      = colorTexto,
            )
        }
        // weight(1f) gives the message the leftover width, so long text wraps to two lines and
        // ends in an ellipsis. The accent color applies only to a success banner without a title;
        // every other case uses onSurface.
        AppText(
            text       = mensaje,
            style      = if (titulo != null) AppTheme.typography.bodySmall
                         else AppTheme.typography.labelLarge,
            fontWeight = if (titulo != null) null else FontWeight.SemiBold,
            color      = if (titulo != null || !exito) cs.onSurface else colorTexto,
            maxLines   = 2,
            overflow   = TextOverflow.Ellipsis,
            modifier   = Modifier.weight(1f),
        )
    }
}
