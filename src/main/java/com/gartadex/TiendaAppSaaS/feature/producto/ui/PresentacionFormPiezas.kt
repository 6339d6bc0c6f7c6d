package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ─────────────────────────────────────────────────────────────────────────────
// Aviso de precio de fracción
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Tarjeta color advertencia (capa [com.gartadex.TiendaAppSaaS.core.designsystem
 * .getWarningContainer]). Muestra el mensaje del aviso y, sólo si hay cifras
 * concretas, botones para aplicar cada sugerencia. Sin cifras, sólo informa.
 * Sin aviso no muestra nada.
 */
@Composable
fun AvisoFraccion(
    aviso: AvisoPrecioFraccion?,
    enabled: Boolean,
    onAplicar: (Long) -> Unit,
) {
    if (aviso == null) return
    val cs = AppTheme.colorScheme

    // clip comes before background so the warning colour is painted inside the rounded shape.
    // Padding after it keeps content off the edges.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(getWarningContainer(cs))
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // The message text beside the icon carries the meaning for screen readers.
            AppIcon(
                icon = AppIcons.warning,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = getWarningAccent(cs),
            )
            AppText(
                text = aviso.mensaje,
                color = cs.onSurface,
                style = AppTheme.typography.labelMedium,
            )
        }

        // Sugerencias: sólo si el aviso calculó cifras concretas.
        val sugerencias = listOfNotNull(aviso.sugerenciaAbajoCents, aviso.sugerenciaArribaCents).distinct()
        // distinct() merges the two suggestions when they are the same amount, so only one button
        // shows. If both are null the list is empty and the card only informs.
        if (sugerencias.isNotEmpty()) {
            // FlowRow lets the second button wrap to a new line when both labels don't fit.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                itemVerticalAlignment = Alignment.CenterVertically,
            ) {
                // There are at most two buttons, the lower suggestion first. Each passes its own
                // amount in cents to onAplicar, and all share the same enabled flag.
                sugerencias.forEach { cents ->
                    AppButton(
                        text = "Poner a ${FormatoDinero.formatear(cents)}",
                        onClick = { onAplicar(cents) },
                        variant = AppButtonVariant.Ghost,
                        leadingIcon = AppIcons.accept,
                        enabled = enabled,
                    )
                }
            }
        }
    }
}
