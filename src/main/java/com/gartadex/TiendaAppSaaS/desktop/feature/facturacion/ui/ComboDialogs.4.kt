package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// Header of the combo dialog: photo, title, level label with optional back action,
// and the close tooltip. It uses these members declared elsewhere in this file:
// @Composable private fun EncabezadoSurtidoLambda00(combo: ComboUiModel, cs: ColorScheme)
// @Composable private fun EncabezadoSurtidoLambda02(onCerrar: () -> Unit)
@Composable
private fun EncabezadoSurtido(
    combo: ComboUiModel,
    nivel: String?,
    onVolver: (() -> Unit)?,
    onCerrar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 8.dp, top = 12.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The photo is a fixed 64dp square, so the header height does not depend on the image.
        AppSurface(
            modifier = Modifier.size(64.dp),
            shape = AppTheme.shapes.large,
            color = cs.fotoProductoFondo
        ) {
            EncabezadoSurtidoLambda00(combo, cs)
        }
        // Weight takes whatever width the 64dp photo and the close button leave. A long name
        // therefore wraps to two lines and ellipsizes instead of pushing the close button out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // Clip comes before background so the badge is rounded, and padding comes after it so
            // the colour also fills the padded area.
            AppText(
                text = "SURTIDO",
                style = ty.labelSmall,
                color = cs.onSecondary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(AppTheme.shapes.extraSmall)
                    .background(cs.secondary)
                    .padding(horizontal = 6.dp, vertical = 1.dp)
            )
            AppText(
                text = combo.nombre,
                style = ty.titleMedium,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // The level row appears only when a level is given. The back link also needs onVolver,
            // so "Nivel" can show without it, but the link never shows without a level.
            if (nivel != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Clipping comes before appHover and clickable so the hover highlight and the
                    // click area follow the rounded shape.
                    if (onVolver != null) {
                        AppText(
                            text = "‹ Cambiar nivel",
                            style = ty.labelSmall,
                            color = cs.primary,
                            modifier = Modifier.clip(AppTheme.shapes.small)
                                .appHover()
                                .clickable(onClick = onVolver)
                        )
                    }
                    AppText(
                        text = "Nivel: $nivel",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant
                    )
                }
            }
        }
        AppTooltip(tooltip = "Cerrar (Esc)") {
            EncabezadoSurtidoLambda02(onCerrar)
        }
    }
}
