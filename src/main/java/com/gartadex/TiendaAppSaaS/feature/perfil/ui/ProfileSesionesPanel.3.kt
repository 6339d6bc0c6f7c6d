package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.getAppDividerColor

/**
 * Card for one entry of the session history. It shows device data and the optional close reason,
 * then the available dates below a divider.
 */
@Composable
fun SesionHistorialCard(sesion: SesionHistorialResponse) {
    val cs = AppTheme.colorScheme

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .border(Dimens.borderWidth, getAppDividerColor(), AppTheme.shapes.large)
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start
    ) {
        // Dispositivo + etiqueta con el motivo de cierre (si no está vacío)
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            IconoDispositivo(sesion.deviceType, false)
            // Weight 1f gives the device data all the width the icon and label leave. This keeps
            // the close-reason label at the right edge.
            DatosDispositivo(
                nombre = sesion.deviceName,
                tipo = sesion.deviceType,
                os = sesion.os,
                ip = sesion.ipAddress,
                ciudad = sesion.locationCity,
                pais = sesion.locationCountry,
                modifier = Modifier.weight(1f)
            )
            // A null or blank close reason adds no label, so the row holds only the icon and the
            // device data.
            sesion.motivoCierre?.takeIf { it.isNotBlank() }?.let {
                Etiqueta(it, null, cs.surfaceContainerHighest, cs.onSurfaceVariant)
            }
        }

        AppDivider()

        // Fechas
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each date box takes weight 1f. With both dates the row splits in half. With only
            // one, that box fills the whole width. With neither, an empty row still follows the
            // divider.
            sesion.createdAt?.let {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    Fecha(AppIcons.login, "Inicio de sesión", formatFechaLarga(it))
                }
            }
            sesion.expiresAt?.let {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    Fecha(AppIcons.logout, "Cierre de sesión", formatFechaLarga(it))
                }
            }
        }
    }
}
