package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoTurno
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

// Banner that states whether the day's report is final or provisional.
@Composable
private fun EstadoReporteBanner(data: ConsolidadoDia) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // This one flag picks the background, tint, icon, title and detail together, so the banner's
    // parts cannot disagree about the report's state.
    val definitivo = data.definitivo
    val fondo = if (definitivo) cs.successGreenContainer else cs.warningContainer
    val contenido = if (definitivo) cs.successGreen else cs.warningAccent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // The null content description leaves the icon unannounced; the title next to it states
        // the same status in words.
        AppIcon(if (definitivo) AppIcons.checkCircle else AppIcons.warning, null, tint = contenido)
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                text = if (definitivo) "Reporte definitivo" else "Reporte provisional",
                style = ty.labelLarge,
                color = contenido,
                fontWeight = FontWeight.SemiBold,
            )
            // The two branches report different counts: closed shifts when final, open shifts when
            // provisional.
            val detalle = if (definitivo)
                "Los ${data.turnosCerrados} turnos del día están cerrados. Las cifras son finales."
            else
                "Faltan ${data.turnosAbiertos} turnos por cerrar — los totales no los incluyen."
            // The detail uses onSurface, so only the icon and title carry the status colour.
            AppText(detalle, style = ty.bodySmall, color = cs.onSurface)
            // Shown only for a provisional report with at least one open shift, so a bare "Sin
            // cerrar: " label never appears. Each shift is rendered with its toString(), so this
            // text changes if ConsolidadoTurno's string form changes.
            if (!definitivo && data.turnosSinCerrar.isNotEmpty()) {
                AppText(
                    text = "Sin cerrar: " + data.turnosSinCerrar.joinToString(", ") { turno: ConsolidadoTurno ->
                        turno.toString()
                    },
                    style = ty.bodySmall,
                    color = cs.onSurface,
                )
            }
            // isNotBlank hides the line when cajasOperando is empty or whitespace only.
            if (data.cajasOperando.isNotBlank()) {
                AppText(
                    text = "Cajas: ${data.cajasOperando}",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}

// region — Bloqueo por rol

@Composable
private fun BloqueoPermiso() {
    StateViewContent(
        icon = AppIcons.lock,
        iconTint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Sin acceso al consolidado del día",
        subtitle = "El cuadre de todas las cajas solo es visible para administradores y gerentes.",
        modifier = Modifier.fillMaxSize(),
    )
}

// endregion
