package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Empty state of the notifications inbox: an icon, a title, a message and,
// on error, a retry button.

@Composable
private fun EstadoVacio(error: String?, onReintentar: () -> Unit, modifier: Modifier) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only whether error is null matters here; its text is never shown, so every failure gets the
    // same title and message.
    Column(
        modifier = modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 28.dp icon centred in this 56.dp circle leaves a 14.dp ring on each side.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(cs.surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            // The icon gets no content description; the title below carries the meaning.
            AppIcon(
                if (error != null) AppIcons.cloudOff else AppIcons.notificationsNone,
                null,
                Modifier.size(28.dp),
                cs.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(12.dp))
        AppText(
            text = if (error != null) "No se pudieron cargar las notificaciones" else "No tienes notificaciones",
            style = ty.titleSmall,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        AppText(
            text = if (error != null) "Revisa tu conexión e intenta de nuevo." else "Aquí verás avisos de ventas, caja, gastos y más.",
            style = ty.bodySmall,
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // The spacer sits inside this branch so the plain empty state ends at the message with no
        // trailing gap, and offers no action.
        if (error != null) {
            Spacer(Modifier.height(12.dp))
            AppButton(onReintentar) {
                AppText("Reintentar")
            }
        }
    }
}
