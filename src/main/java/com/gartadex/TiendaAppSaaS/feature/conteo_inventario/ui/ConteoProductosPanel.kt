package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Header for the inventory count screen, with its back, reload and close controls.
// When going back is not possible, the back control is replaced by a close control at the end.
@Composable
fun EncabezadoDestino(
    titulo: String,
    subtitulo: String?,
    cargando: Boolean,
    onVolver: () -> Unit,
    onRecargar: () -> Unit,
    puedeVolver: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.spaceMedium,
                vertical = Dimens.spaceLarge
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (puedeVolver) {
            AppTooltip(text = "Volver (Esc)") {
                volverTooltipContent(onVolver = onVolver, cs = cs)
            }
        }

        // weight(1f) gives the titles all leftover width, so the reload and close controls stay at
        // the end. With no back control, the extra start padding keeps the title off the row's
        // edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = if (puedeVolver) 0.dp else Dimens.spaceMedium),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // One line with an ellipsis cuts long titles instead of letting them wrap.
            AppText(
                text = titulo,
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // A null subtitle leaves out the second line. An empty string still renders one.
            if (subtitulo != null)
                AppText(
                    text = subtitulo,
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
        }

        AppTooltip(text = "Recargar") {
            recargarTooltipContent(onRecargar = onRecargar, cargando = cargando, cs = cs)
        }

        if (!puedeVolver) {
            // Close calls the same onVolver callback as back, so either control triggers the same
            // exit.
            AppTooltip(text = "Cerrar (Esc)") {
                cerrarTooltipContent(onVolver = onVolver, cs = cs)
            }
        }
    }
}
