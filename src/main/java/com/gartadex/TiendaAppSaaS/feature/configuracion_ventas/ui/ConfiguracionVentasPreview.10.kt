package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Shows one icon row per sales setting, with each text built from the values passed in.
 */
@Composable
private fun EscenaOperacionContenido(maxVentasLocal: Int, logoutAlCerrarTurno: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A limit of 0 means nothing is kept on the device, so the text describes immediate
        // upload. Any other value appears as the number of sales held before the oldest is pushed.
        FilaIcono(
            icono = AppIcons.cloudOff,
            texto = if (maxVentasLocal == 0) {
                "Cada venta se sube apenas se confirma. Sin red, se encolan y suben al volver."
            } else {
                "El dispositivo conserva las últimas $maxVentasLocal ventas sin subir. " +
                    "Cada venta nueva empuja la más antigua al servidor."
            },
        )
        // Only the wording follows the flag. This row describes what happens after closing a shift
        // and does nothing to the session itself.
        FilaIcono(
            icono = AppIcons.logout,
            texto = if (logoutAlCerrarTurno) {
                "Al terminar el cierre, en el POS o en el backoffice, el botón Listo cierra la " +
                    "sesión para que nadie más use la cuenta en el equipo."
            } else {
                "Al terminar el cierre se vuelve a la pantalla principal con la sesión abierta."
            },
        )
    }
}

/** Tarjeta elevada con título, subtítulo y el contenido de la escena. */
@Composable
private fun EscenaCard(
    titulo: String,
    subtitulo: String,
    content: @Composable () -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier.padding(Dimens.spaceLarge),
        ) {
            AppText(
                titulo,
                style = AppTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
            )
            AppText(subtitulo, style = AppTheme.typography.labelSmall, color = cs.primary)
            Spacer(Modifier.height(Dimens.spaceMedium))
            content()
        }
    }
}
