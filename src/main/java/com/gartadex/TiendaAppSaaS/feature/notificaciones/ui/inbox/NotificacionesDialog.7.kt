package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.TipoNotificacion
import kotlinx.datetime.LocalDateTime

/**
 * Indexed by month ordinal in formatFecha, so the twelve names must stay in calendar order
 * starting with January.
 */
private val MESES = listOf(
    "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
    "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre",
)

// Color de acento e icono que representan cada tipo de notificación.
@Composable
private fun tipoVisual(tipo: TipoNotificacion): Pair<Color, ImageVector> {
    val cs = AppTheme.colorScheme
    // Exhaustive over TipoNotificacion, so a new type will not compile until it gets a color and
    // icon here. INFO and EXITO share the primary color and differ only by icon.
    return when (tipo) {
        TipoNotificacion.INFO -> cs.primary to AppIcons.info
        TipoNotificacion.ADVERTENCIA -> cs.tertiary to AppIcons.warning
        TipoNotificacion.ALERTA -> cs.error to AppIcons.errorOutline
        TipoNotificacion.EXITO -> cs.primary to AppIcons.checkCircle
        TipoNotificacion.COMUNICADO -> cs.secondary to AppIcons.campaign
    }
}

// Formatea una fecha ISO como "dd Mes, hh:mm"; si no se puede interpretar devuelve el texto original.
private fun formatFecha(iso: String?): String {
    // Null or blank yields an empty string, not the raw input.
    if (iso.isNullOrBlank()) return ""
    return try {
        // Cutting at the first '.' drops fractional seconds and anything after them, so
        // "T14:05:30.123Z" parses as "T14:05:30".
        val dt = LocalDateTime.parse(iso.substringBefore('.'))
        "${dt.day.toString().padStart(2, '0')} ${MESES[dt.month.ordinal]}, " +
            "${dt.hour.toString().padStart(2, '0')}:${dt.minute.toString().padStart(2, '0')}"
    } catch (e: Throwable) {
        // Any parse failure shows the unformatted input as is.
        iso
    }
}

@Preview
@Composable
private fun NotificacionesDialogPreview() {
    TiendaAppSaaSTheme {
        NotificacionesPanel(
            state = NotificacionInboxUiState(
                unreadCount = 2,
                notificaciones = listOf(
                    NotificacionResponse(1L, TipoNotificacion.INFO, "Nueva función", "Ya puedes personalizar tu plantilla.", leida = false),
                    NotificacionResponse(2L, TipoNotificacion.ADVERTENCIA, "Pago vencido", "Renueva tu suscripción.", leida = true),
                ),
            ),
            acciones = NotificacionesAcciones(),
            onDismiss = {},
            modifier = Modifier.size(360.dp, 480.dp),
        )
    }
}
