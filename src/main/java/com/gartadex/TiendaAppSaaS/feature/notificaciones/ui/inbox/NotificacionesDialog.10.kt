package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// Action icon buttons (mark as read and delete) shown on each notification row.
@Composable
private fun FilaNotificacionAcciones(
    n: NotificacionResponse,
    acciones: NotificacionesAcciones,
    cs: ColorScheme
) {
    // Keyed on both acciones and n, so the same lambda is reused across recompositions while they
    // are unchanged and rebuilt when either changes; a click never acts on an earlier row's id.
    AppIconButton(
        onClick = remember(acciones, n) { { acciones.onMarcarLeida(n.id) } }
    ) {
        AppIcon(
            icon = AppIcons.check,
            contentDescription = "Marcar como leída",
            modifier = Modifier.size(16.dp),
            tint = cs.primary
        )
    }
}

/**
 * Delete button for one notification row, with its click lambda keyed the same way as the
 * mark-as-read button.
 */
@Composable
private fun FilaNotificacionEliminar(
    n: NotificacionResponse,
    acciones: NotificacionesAcciones,
    cs: ColorScheme
) {
    AppIconButton(
        onClick = remember(acciones, n) { { acciones.onEliminar(n.id) } }
    ) {
        AppIcon(
            icon = AppIcons.deleteOutline,
            contentDescription = "Eliminar",
            modifier = Modifier.size(16.dp),
            tint = cs.onSurfaceVariant
        )
    }
}
