package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// ─── ENCABEZADO DETALLE ──────────────────────────────────────────────────────

@Composable
fun EncabezadoDetalle(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    onVolver: (() -> Unit)? = null,
    acciones: @Composable RowScope.() -> Unit = {}
) {
    val cs = AppTheme.colorScheme
    // End padding is twice the start padding, so the actions at the end sit further from the edge
    // than the back button does at the start.
    Row(
        Modifier.fillMaxWidth().padding(
            start   = Dimens.spaceExtraLarge,
            top     = Dimens.spaceExtraLarge,
            end     = Dimens.spaceExtraLarge * 2,
            bottom  = Dimens.spaceLarge
        ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // Botón volver (si hay)
        if (onVolver != null) {
            // The Esc in this text is only a label; nothing here handles keys.
            AppTooltip(tooltip = "Volver (Esc)") {
                IconButton(onVolver) {
                    AppIcon(Icons.AutoMirrored.Outlined.ArrowBack, "Volver", tint = cs.onSurfaceVariant)
                }
            }
        } else {
            // Without a back button, this spacer keeps a gap before the icon box; spacedBy still
            // adds spaceLarge after it.
            Spacer(Modifier.width(Dimens.spaceMedium))
        }

        // Ícono contextual en caja primaryContainer
        Box(
            Modifier.size(44.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            // The content description is null because the title next to it already names the
            // screen. The 24dp icon leaves 10dp on each side of the 44dp box.
            AppIcon(icono, null, Modifier.size(24.dp), cs.onPrimaryContainer)
        }

        // Título + subtítulo
        Column(
            modifier            = Modifier.weight(1f)
        ) {
            // The column's weight(1f) takes all remaining width, so acciones always sit at the end
            // of the row.
            AppText(
                titulo,
                style      = AppTheme.typography.headlineSmall,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                color      = cs.onSurface
            )
            AppText(
                subtitulo,
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant
            )
        }

        // Acciones específicas de la pantalla
        acciones()
    }
}
