package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
private fun AvisoInformativo(texto: String) {
    val cs = AppTheme.colorScheme
    AppSurface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppTheme.shapes.medium,
        color = cs.warningContainer,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // With Top alignment, the 6dp top padding keeps the 8dp dot level with the first line
            // of text rather than the top edge.
            Box(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .size(8.dp)
                    .background(cs.warning, CircleShape),
            )
            Text(
                text = texto,
                style = AppTheme.typography.bodySmall,
                color = cs.onSurface,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// ── Tarjeta: Configurar app móvil por Wi-Fi ─────────────────────────────────

@Composable
private fun TarjetaWifi(
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The QR branch needs both the MOSTRANDO_QR state and a non-null code. If the state says
    // MOSTRANDO_QR but there is no code yet, the generate button is shown instead.
    val mostrandoQr = state.estado == EstadoConexionPantalla.MOSTRANDO_QR && state.codigo != null

    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Configurar app móvil por Wi-Fi", style = ty.titleSmall, color = cs.onSurface)
            Text(
                text = "Envía el identificador de la tienda y el secreto por la red local al móvil. " +
                    "No expone la sesión de administración del administrador. " +
                    "Si prefieres otro canal, escanea este QR desde la app del móvil.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )

            if (mostrandoQr) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    val imagen = state.codigo.imagenQr.decodeImagen()
                    // If the QR image can't be decoded, the image is left out and only host, port
                    // and expiry are shown.
                    if (imagen != null) {
                        Image(
                            bitmap = imagen,
                            contentDescription = "Código QR para conectar el cliente móvil de la tienda",
                            modifier = Modifier
                                .size(148.dp)
                                .clip(AppTheme.shapes.small),
                        )
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        FilaDato("Host", state.codigo.host)
                        FilaDato("Puerto", state.codigo.puerto.toString())
                        FilaDato("Caduca", state.caduca)
                        Spacer(Modifier.height(4.dp))
                        // Renewing calls the same onGenerarQr action as the first send. It stays
                        // disabled while a request is loading, which stops overlapping
                        // generations.
                        OutlinedButton(
                            onClick = acciones.onGenerarQr,
                            enabled = !state.cargando,
                        ) {
                            Text(if (state.cargando) "Generando…" else "Renovar código")
                        }
                    }
                }
            } else {
                Button(
                    onClick = acciones.onGenerarQr,
                    enabled = !state.cargando,
                ) {
                    // The spinner only shows outside MOSTRANDO_QR. So with MOSTRANDO_QR, no code
                    // and cargando true, the button is disabled and reads "Enviar datos al móvil"
                    // with no spinner.
                    if (state.cargando && state.estado != EstadoConexionPantalla.MOSTRANDO_QR) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = cs.onPrimary,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Preparando envío…")
                    } else {
                        // After an ERROR, the same action is offered again under a retry label.
                        Text(if (state.estado == EstadoConexionPantalla.ERROR) "Reintentar envío Wi-Fi" else "Enviar datos al móvil")
                    }
                }
            }

            Text(
                text = state.mensajeEstado,
                style = ty.labelMedium,
                color = when (state.estado) {
                    EstadoConexionPantalla.ERROR -> cs.error
                    EstadoConexionPantalla.PAREADO -> cs.primary
                    else -> cs.onSurfaceVariant
                },
            )
        }
    }
}
