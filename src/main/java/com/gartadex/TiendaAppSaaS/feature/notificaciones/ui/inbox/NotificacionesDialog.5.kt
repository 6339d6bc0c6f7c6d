package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.TipoNotificacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// Draws one notification row: a tinted icon, the title, body and date,
// the hover actions and the unread dot.
@Composable
private fun FilaNotificacion(n: NotificacionResponse, acciones: NotificacionesAcciones) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val tipo = TipoNotificacion.desde(n.tipo)
    val (color, icono) = tipoVisual(tipo)

    // Hover sobre la FILA completa con la utilidad del design system (`appHover`).
    val hoverInteraction = remember { MutableInteractionSource() }
    // The same interaction source feeds appHover, clickable and this flag, so the highlight and
    // the action buttons appear together while the pointer is over any part of the row.
    val hovered by hoverInteraction.collectIsHoveredAsState()

    // indication = null removes the default ripple, so the row's click gives no feedback beyond
    // what appHover draws.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .appHover(interactionSource = hoverInteraction, shape = AppTheme.shapes.large)
            .clickable(interactionSource = hoverInteraction, indication = null) { acciones.onAbrir(n) }
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Badge de ícono
        Box(
            Modifier.size(36.dp).clip(CircleShape).background(color.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) { AppIcon(icono, null, Modifier.size(18.dp), tint = color) }

        Spacer(Modifier.width(12.dp))

        // weight(1f) gives the text the width left after the badge and right slot, so long titles
        // get an ellipsis instead of pushing the actions out.
        Column(Modifier.weight(1f)) {
            AppText(
                n.titulo, style = ty.bodyMedium, color = cs.onSurface,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                fontWeight = if (n.leida) FontWeight.Normal else FontWeight.SemiBold,
            )
            // A null or blank body adds no line, so the date sits right under the title.
            if (!n.cuerpo.isNullOrBlank()) {
                AppText(
                    n.cuerpo, style = ty.bodySmall, color = cs.onSurfaceVariant,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
            AppText(
                formatFecha(n.fechaCreacion),
                modifier = Modifier.padding(top = 2.dp),
                style = ty.labelSmall, color = cs.onSurfaceVariant.copy(alpha = 0.7f),
            )
        }

        Spacer(Modifier.width(6.dp))
        // Slot derecho: botones de acción con hover; si no, punto de no leída.
        if (hovered) {
            // These IconButtons handle their own clicks, so pressing one does not also open the
            // notification through the row's onAbrir.
            Row {
                // Marking as read is offered only while unread.
                if (!n.leida) AppTooltip("Marcar como leída") {
                    IconButton(onClick = { acciones.onMarcarLeida(n.id) }) {
                        AppIcon(AppIcon.Check, null, Modifier.size(16.dp), tint = cs.primary)
                    }
                }
                AppTooltip(text = "Eliminar") {
                    IconButton(onClick = { acciones.onEliminar(n.id) }) {
                        AppIcon(AppIcon.Trash, null, Modifier.size(16.dp), tint = cs.error)
                    }
                }
            }
        } else if (!n.leida) {
            // The unread dot shows only when not hovered; on hover the action buttons take its
            // place.
            Box(Modifier.padding(top = 6.dp).size(8.dp).clip(CircleShape).background(cs.primary))
        }
    }
}
