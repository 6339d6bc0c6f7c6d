package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Card that starts closing the cash register; the surface fills whatever size the caller's
 * modifier gives it.
 */
@Composable
private fun CerrarCajaCard(
    tieneApertura: Boolean,
    onCerrarCaja: () -> Unit,
    modifier: Modifier,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography

    Surface(
        modifier = modifier.fillMaxSize(),
        shape = RoundedCornerShape(Dimens.radiusLarge),
        color = colors.primary,
        shadowElevation = 2.dp,
    ) {
        // SpaceBetween keeps the title block at the top and the button at the bottom of the card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = "Cerrar caja",
                    color = colors.onPrimary,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = typography.titleSmall,
                )
                AppText(
                    text = "Finaliza el turno y genera el reporte de cierre.",
                    color = colors.onPrimary.copy(alpha = 0.85f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = typography.labelSmall,
                )
            }
            // SpaceBetween leaves no gap when the text already fills the height, so this spacer
            // keeps a minimum gap above the button.
            Spacer(Modifier.height(Dimens.spaceSmall))
            // Closing is only possible once an opening exists, so the button stays disabled while
            // tieneApertura is false.
            AppButton(
                onClick = onCerrarCaja,
                modifier = Modifier.fillMaxWidth(),
                enabled = tieneApertura,
                dense = true,
            ) {
                AppIcon(icon = AppIcons.nightsStay, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                AppText(
                    text = "Cerrar caja",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = typography.labelLarge,
                )
            }
        }
    }
}

// Button for one entry of the actions row: icon followed by its label.
@Composable
private fun RowScope.AccionItem(
    icono: ImageVector,
    label: String,
    onClick: () -> Unit,
) {
    AppButton(
        onClick = onClick,
        modifier = Modifier.weight(1f),
        dense = true,
    ) {
        // The label next to the icon carries the meaning, so the icon gets no content description.
        AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        // One line with ellipsis keeps all buttons the same height when a label is longer than its
        // share.
        AppText(
            text = label,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.labelLarge,
        )
    }
}
