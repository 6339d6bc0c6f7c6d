package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Sound settings card: turns sounds on or off and picks the volume level.
@Composable
private fun SonidoCard(
    draft: PreferenciasDispositivoDraft,
    actions: ConfiguracionDispositivoActions,
) {
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall)) {
            CardHeader(
                icon = AppIcons.VolumeUp,
                title = "Sonido",
                subtitle = "Avisos al completar acciones, en advertencias y en errores.",
            )
            // The switch only reports the new value through actions. The card redraws from the
            // draft it receives.
            FilaSwitch(
                titulo = "Activar sonidos",
                detalle = "Aplica a las notificaciones de la app. No suena durante la venta " +
                    "directa ni la cotización.",
                checked = draft.sonidosActivados,
                onChange = { actions.onSonidosCambiados(it) },
            )
            // When sounds are off, the label is drawn at half alpha to match the disabled volume
            // chips below.
            AppText(
                "Volumen",
                style = MaterialTheme.typography.labelLarge,
                color = if (draft.sonidosActivados) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                },
                modifier = Modifier.padding(top = Dimens.SpaceMedium),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = Dimens.SpaceSmall),
            ) {
                // One chip per NivelVolumen entry, in declaration order. The chip equal to
                // draft.nivelVolumen is shown as selected. Chips are disabled while sounds are off
                // but still show the stored level.
                NivelVolumen.entries.forEach { nivel ->
                    AppFilterChip(
                        label = {
                            Text(
                                when (nivel) {
                                    // This when has no else branch, so adding a NivelVolumen entry
                                    // fails to compile until it gets a label here.
                                    NivelVolumen.BAJO -> "Bajo"
                                    NivelVolumen.MEDIO -> "Medio"
                                    NivelVolumen.ALTO -> "Alto"
                                },
                            )
                        },
                        selected = nivel == draft.nivelVolumen,
                        onClick = { actions.onVolumen(nivel) },
                        enabled = draft.sonidosActivados,
                    )
                }
            }
        }
    }
}
