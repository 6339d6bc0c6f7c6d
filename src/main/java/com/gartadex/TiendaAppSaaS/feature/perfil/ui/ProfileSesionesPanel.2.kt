package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.getAppDividerColor

/**
 * Card for one active session. esActual drives the border tint, the badge, the note at the bottom,
 * and whether a close button is offered.
 */
@Composable
fun SesionActivaCard(
    sesion: SesionActivaResponse,
    isCerrando: Boolean,
    onCerrar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .border(
                Dimens.borderWidth,
                if (sesion.esActual) cs.primary.copy(alpha = 0.3f) else getAppDividerColor(),
                AppTheme.shapes.large
            )
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        // ── Fila icono + datos + badge ───────────────────────────────────
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // Icono del dispositivo
            IconoDispositivo(sesion.deviceType, sesion.esActual)

            // Nombre, tipo, sistema, IP y ubicación
            DatosDispositivo(
                nombre     = sesion.deviceName,
                tipo       = sesion.deviceType,
                ip         = sesion.ipAddress,
                os         = sesion.os,
                ciudad     = sesion.locationCity,
                pais       = sesion.locationCountry,
                modifier   = Modifier.weight(1f)
            )

            // Badge de estado
            Etiqueta(
                texto = if (sesion.esActual) "Sesión actual" else "Activa",
                icono = if (sesion.esActual) AppIcons.verified else AppIcons.checkCircle,
                fondo = if (sesion.esActual) cs.primaryContainer   else cs.secondaryContainer,
                color = if (sesion.esActual) cs.onPrimaryContainer else cs.onSecondaryContainer
            )
        }

        // ── Separador ────────────────────────────────────────────────────
        AppDivider()

        // ── Fila fechas + botón alineados en el mismo eje ────────────────
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            // Columna 1: último acceso
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // When lastRequest is null the Box still takes its weight, so the other two
                // columns keep their width and alignment.
                sesion.lastRequest?.let {
                    Fecha(
                        icono = AppIcons.schedule,
                        label = "Último acceso",
                        valor = formatFechaLarga(it)
                    )
                }
            }

            // Columna 2: conectado desde
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Same rule as above: a missing createdAt leaves an empty column rather than
                // shifting the button left.
                sesion.createdAt?.let {
                    Fecha(
                        icono = AppIcons.login,
                        label = "Conectado desde",
                        valor = formatFechaLarga(it)
                    )
                }
            }

            // Columna 3: botón cerrar — mismo peso, alineado al final
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                // The current session never gets a close button. Its Box stays empty but keeps
                // weight 1f, so the date columns line up across cards.
                if (!sesion.esActual) {
                    // Disabled while isCerrando is true, so repeated taps cannot fire onCerrar
                    // again before the close finishes.
                    AppTonalButton(
                        onClick = onCerrar,
                        enabled = !isCerrando
                    ) {
                        // No content description, because the text next to the icon already names
                        // the action.
                        AppIcon(AppIcons.logout, null, Modifier.size(13.dp), cs.error)
                        AppText("Cerrar sesión", style = ty.labelSmall, color = cs.error)
                    }
                }
            }
        }

        // ── Nota sesión actual ───────────────────────────────────────────
        if (sesion.esActual) {
            // Shown only for the current session, taking the place of the missing close button as
            // an explanation.
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment     = Alignment.CenterVertically
            ) {
                AppIcon(AppIcons.info, null, Modifier.size(13.dp), cs.primary)
                AppText(
                    text  = "Sesión activa actualmente",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant
                )
            }
        }
    }
}
