package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws the connection monitor section: connection state, latency and metrics.
@Composable
private fun MonitorConexion(
    estado: EstadoConexionPantalla,
    monitor: MonitorConexionUi
) {
    val c = AppTheme.colorScheme
    val t = AppTheme.typography
    val conectada = estado == EstadoConexionPantalla.CONECTADA

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {

        Row(verticalAlignment = Alignment.CenterVertically) {
            AppIcon(
                AppIcons.networkCheck,
                null,
                Modifier.size(16.dp),
                c.primary
            )
            // weight(1f) takes the leftover width, which pushes the status chip to the row's end.
            AppText(
                "Estado de la conexión",
                color = c.primary,
                fontWeight = FontWeight.SemiBold,
                style = t.labelMedium,
                modifier = Modifier.weight(1f).padding(start = Dimens.spaceMedium)
            )
            EstadoConexionChip(estado = estado)
        }

        // Latencia: valor medido cuando conectada, "--" cuando no.
        val latenciaTexto = if (conectada && monitor.latenciaMs != null) "${monitor.latenciaMs}" else "--"
        // Quality is dropped while disconnected so an old reading is not shown; null falls back to
        // "Sin medición" and to colorCalidad(null).
        val calidad = if (conectada) monitor.calidad else null

        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText("Latencia", color = c.onSurfaceVariant, style = t.bodySmall)
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                AppText(
                    latenciaTexto,
                    color = c.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = t.headlineMedium
                )
                AppText(
                    "ms",
                    color = c.onSurfaceVariant,
                    style = t.bodySmall,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
            }
            AppText(
                text = calidad?.label ?: "Sin medición",
                color = colorCalidad(calidad),
                style = t.labelSmall,
                fontWeight = FontWeight.SemiBold
            )
        }

        // Detalle en dos columnas
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // Unlike latency, this is not gated on the connection state, so the last send stays
            // visible after a disconnect; null means nothing has been sent yet.
            Metrica(
                "Última actualización",
                monitor.ultimaActualizacionSeg?.let { textoHace(it) } ?: "Sin envíos",
                Modifier.weight(1f)
            )
            // The start time is shown only while connected; a value left over from an earlier
            // session still shows as "--".
            Metrica(
                "Conectada desde",
                if (conectada) monitor.conectadaDesde ?: "--" else "--",
                Modifier.weight(1f)
            )
        }
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // "%,d" groups digits with the default locale's separator, e.g. 12345 becomes "12,345"
            // in an English locale.
            Metrica("Enviados hoy", "%,d".format(monitor.estadosEnviadosHoy), Modifier.weight(1f))
            Metrica("Reconexiones hoy", "${monitor.reconexionesHoy}", Modifier.weight(1f))
        }
        // With no server address, the whole row is left out rather than showing a placeholder.
        monitor.direccionServidor?.let { dir ->
            Metrica("Servidor", dir)
        }

        // Help text appears only for states where textoAyudaEstado returns a value.
        textoAyudaEstado(estado)?.let { ayuda ->
            AppText(ayuda, color = c.onSurfaceVariant, style = t.bodySmall)
        }
    }
}
