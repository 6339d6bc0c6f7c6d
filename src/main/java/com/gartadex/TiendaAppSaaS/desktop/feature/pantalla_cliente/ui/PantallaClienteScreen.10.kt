package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Contenido de la tarjeta del segundo monitor: cabecera, interruptor y lista de monitores detectados. */
@Composable
private fun ColumnScope.TarjetaSegundoMonitorContenido(
    ty: Typography,
    cs: ColorScheme,
    monitor: SegundoMonitorUi,
    acciones: PantallaClienteAcciones,
) {
    Column(
        modifier = Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        EncabezadoTarjeta(
            icono = AppIcons.DesktopWindows,
            titulo = "Segundo monitor",
            subtitulo = "Muestra la venta en una pantalla conectada a este equipo por HDMI, USB-C o DisplayLink. No usa red ni vinculaci\u00f3n.",
            accion = { TarjetaSegundoMonitorAccion(acciones) },
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the leftover width, so the switch keeps its
            // natural size at the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                AppText(
                    "Mostrar la venta en un segundo monitor",
                    color = cs.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = ty.bodyLarge,
                )
                AppText(
                    "La ventana del cliente se abre sola, sin bordes y a pantalla completa, al entrar a Facturar o a la Caja principal.",
                    color = cs.onSurfaceVariant,
                    style = ty.bodyMedium,
                )
            }
            // The switch holds no state of its own. It shows monitor.activo, and any change only
            // reaches the screen through acciones.onMonitorActivo and a new monitor value.
            AppSwitch(monitor.activo, acciones.onMonitorActivo)
        }
        AppDivider()
        AppText(
            "Monitores",
            color = cs.primary,
            fontWeight = FontWeight.SemiBold,
            style = ty.labelMedium,
        )
        // An empty list shows only this message, because the loop below then draws no rows. The
        // "connect another screen" hint further down is checked separately, so both texts can
        // appear together.
        if (monitor.monitores.isEmpty()) {
            AppText(
                "No se detect\u00f3 ning\u00fan monitor.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // Every row gets the same activo flag and the same selection callback. The choice is
        // handled by the caller, not stored here.
        monitor.monitores.forEach { m ->
            FilaMonitor(m, monitor.activo, acciones.onElegirMonitor)
        }
        // This check is independent of the list above, so the hint can appear even when monitors
        // are listed.
        if (!monitor.hayOtroMonitor) {
            AppText(
                "Conecta otra pantalla a este equipo para usar esta opci\u00f3n.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // Aviso solo cuando el monitor elegido falta pero hay otra pantalla disponible
        if (monitor.activo && monitor.hayElegido && !monitor.conectado && monitor.hayOtroMonitor) {
            AppText(
                "El monitor elegido no est\u00e1 conectado. La ventana se abrir\u00e1 sola cuando vuelva.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // This note is always shown, whatever the monitor state.
        AppText(
            "Tu ventana de MiTienda no se puede elegir: el cliente no debe ver tu pantalla de trabajo. Al conectar o desconectar un monitor puede tardar unos segundos en reconocerlo.",
            color = cs.onSurfaceVariant,
            style = ty.bodySmall,
        )
    }
}
