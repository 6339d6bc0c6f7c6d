package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response.EmpresaPerfilResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// -- Horario del servicio -------------------------------------------------
// Read-only card with the schedule's active state, days, time bands and tolerance/grace adjustments.
@Composable
private fun HorarioServicioReadOnlyCard(activo: Boolean, resumen: String, perfil: EmpresaPerfilResponse?) {
    val cs = AppTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge + Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(AppIcons.schedule, null, tint = if (activo) cs.primary else cs.onSurfaceVariant)
                Column(modifier = Modifier.weight(1f)) {
                    AppText("Horario de servicio", style = AppTheme.typography.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                    AppText(
                        if (activo) "El acceso se bloquea fuera de las franjas" else "Sin restricción, acceso libre en todo momento",
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // Estado pill.
                Box(
                    modifier = Modifier
                        .clip(AppTheme.shapes.small)
                        .background(if (activo) cs.primary else cs.surfaceContainerHigh)
                        .padding(horizontal = Dimens.spaceMedium + 2.dp, vertical = 4.dp),
                ) {
                    AppText(
                        if (activo) "Activo" else "Inactivo",
                        style = AppTheme.typography.labelSmall,
                        color = if (activo) cs.onPrimary else cs.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // When inactive, only the header and pill show, because no band or day restriction
            // applies.
            if (activo) {
                // Días activos + franjas + colchones.
                DiasHorarioFila(perfil?.horarioDias?.toSet() ?: (1..7).toSet())
                // The main band row always renders, even with null times when the profile is
                // absent.
                FranjaFila("Franja principal", perfil?.horarioInicio1, perfil?.horarioFin1)
                // The second band is shown only when both its start and end are non-blank. A null
                // profile counts as blank on both, so the row is skipped.
                if (!perfil?.horarioInicio2.isNullOrBlank() && !perfil?.horarioFin2.isNullOrBlank()) {
                    FranjaFila("Segunda franja", perfil?.horarioInicio2, perfil?.horarioFin2)
                }
                // A missing tolerance is displayed as 0 minutes.
                val tol = perfil?.horarioToleranciaMin ?: 0
                AjusteHorarioFila(AppIcons.hourglassTop, "Tolerancia", textoMinutos(tol))
                // A missing grace value is displayed as 120 minutes, not zero, so the card never
                // reads as having no grace.
                val grac = perfil?.horarioGraciaCajaMin ?: 120
                AjusteHorarioFila(AppIcons.pointOfSale, "Gracia con caja abierta", textoMinutos(grac))
            }
        }
    }
}
