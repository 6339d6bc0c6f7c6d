package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Botón de icono de la barra lateral (rail) con la descripción mostrada en un [AppTooltip];
 * la píldora de acento marca el destino activo.
 *
 * @param badge texto opcional que se muestra como insignia en la esquina superior derecha.
 * @param badgeResaltado pinta la insignia en acento (y el icono, si no está activo); si no, neutra.
 */
@Composable
fun AppRailBoton(
    icono: ImageVector,
    descripcion: String,
    activo: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    badge: String? = null,
    badgeResaltado: Boolean = false,
) {
    val cs = AppTheme.colorScheme
    AppTooltip(descripcion) {
        // The box is spaceSmall larger than the control height, so the centred button leaves a
        // margin where the TopEnd badge can sit over its corner.
        Box(
            modifier = modifier.size(Dimens.controlHeight + Dimens.spaceSmall),
            contentAlignment = Alignment.TopStart,
        ) {
            AppIconButton(
                onClick = onClick,
                modifier = Modifier
                    .align(Alignment.Center)
                    .then(
                        // Píldora de acento del destino activo.
                        if (activo) Modifier
                            .clip(AppTheme.shapes.small)
                            .background(cs.secondaryContainer)
                        else Modifier,
                    ),
            ) {
                AppIcon(
                    icono,
                    descripcion,
                    Modifier.size(Dimens.iconSize),
                    tint = when {
                        // Order matters: the active state wins over badgeResaltado, so the icon
                        // always contrasts with the secondaryContainer pill rather than taking the
                        // accent.
                        activo -> cs.onSecondaryContainer
                        badgeResaltado -> cs.primary
                        else -> cs.onSurfaceVariant
                    },
                )
            }
            // A null badge draws nothing. Any other string, however short, gets a pill with 5dp of
            // horizontal padding.
            if (badge != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .clip(AppTheme.badgeShape)
                        .background(if (badgeResaltado) cs.primary else cs.surfaceContainerHighest)
                        .padding(horizontal = 5.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The text colour is chosen with the same flag as the background, so text and
                    // pill always form a matching pair.
                    AppText(
                        badge,
                        color = if (badgeResaltado) cs.onPrimary else cs.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
