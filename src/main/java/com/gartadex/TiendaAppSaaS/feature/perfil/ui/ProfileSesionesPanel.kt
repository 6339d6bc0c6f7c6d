package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

@Composable
fun ProfileSesionesPanel(
    sesiones: List<SesionActivaResponse>,
    historial: List<SesionHistorialResponse>,
    isCerrando: Boolean,
    onCerrarSesion: (String) -> Unit,
    onCerrarTodas: () -> Unit,
    modifier: Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    // Expansion is local UI state that starts collapsed and resets when the panel leaves
    // composition.
    var historialExpandido by remember { mutableStateOf(false) }
    Column(
        modifier            = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        // The count shows only when there are sessions, e.g. "Activas (3)", otherwise just
        // "Activas".
        Encabezado(
            AppIcons.computer,
            if (sesiones.isEmpty()) "Activas" else "Activas (${sesiones.size})",
            cs.primary,
        )

        if (sesiones.isEmpty()) {
            Vacio(AppIcons.phoneAndroid, "Sin sesiones activas")
        } else {
            // Every card gets the same isCerrando flag and closes only its own sessionUuid.
            sesiones.forEach { s ->
                SesionActivaCard(s, isCerrando) { onCerrarSesion(s.sessionUuid) }
            }
            // The bulk action appears only with two or more sessions; a single session is closed
            // from its own card.
            if (sesiones.size > 1) {
                // Disabled while isCerrando so a second close can't start while one is in
                // progress.
                AppTonalButton(
                    onClick  = onCerrarTodas,
                    modifier = Modifier.fillMaxWidth(),
                    enabled  = !isCerrando,
                ) {
                    AppIcon(
                        imageVector        = AppIcons.logout,
                        contentDescription = null,
                        modifier           = Modifier.size(16.dp),
                        tint               = cs.onSecondaryContainer,
                    )
                    Spacer(Modifier.width(8.dp))
                    AppText("Cerrar todas las sesiones", color = cs.onSecondaryContainer)
                }
            }
        }

        AppDivider()

        // Toggle del historial
        val hClip = AppTheme.shapes.small
        // Clip comes before appHover and clickable so the hover highlight and ripple follow the
        // rounded shape; padding comes last so the padded strip is also clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(hClip)
                .appHover()
                .desktopPointer(true)
                .clickable { historialExpandido = !historialExpandido }
                .padding(vertical = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            AppIcon(
                imageVector        = AppIcons.history,
                contentDescription = null,
                modifier           = Modifier.size(20.dp),
                tint               = cs.onSurfaceVariant,
            )
            // weight(1f) takes the remaining width, which pushes the arrow icon to the end of the
            // row.
            AppText(
                text       = if (historial.isEmpty()) "Historial" else "Historial (${historial.size})",
                color      = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style      = AppTheme.typography.titleSmall,
                modifier   = Modifier.weight(1f),
            )
            // Icon and description follow the current state, e.g. expandLess with "Contraer" while
            // open.
            AppIcon(
                imageVector        = if (historialExpandido) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = if (historialExpandido) "Contraer" else "Expandir",
                modifier           = Modifier.size(20.dp),
                tint               = cs.onSurfaceVariant,
            )
        }

        // History cards are composed only when expanded, while the header count is visible either
        // way.
        if (historialExpandido) {
            if (historial.isEmpty()) {
                Vacio(AppIcons.history, "Sin historial de sesiones")
            } else {
                historial.forEach { h -> SesionHistorialCard(h) }
            }
        }
    }
}
