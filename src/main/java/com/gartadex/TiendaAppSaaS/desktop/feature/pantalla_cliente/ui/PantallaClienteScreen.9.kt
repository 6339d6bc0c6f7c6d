package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Card for the Wi-Fi customer screen. Both the header action and the body pick from three states
 * in the same order: showing the QR code, a linked screen, or nothing linked.
 */
@Composable
private fun TarjetaWifi(
    state: PantallaClienteUiState,
    acciones: PantallaClienteAcciones,
) {
    val ty = MaterialTheme.typography
    val cs = MaterialTheme.colorScheme
    // The header button and the body below both check mostrarQr before pantalla, so the two stay
    // on the same branch even when both are set.
    val mostrandoQr = state.mostrarQr
    AppElevatedCard {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge + Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            EncabezadoTarjeta(
                icono = AppIcons.cast,
                titulo = "Pantalla Wi-Fi",
                subtitulo = "Muestra la venta en otro dispositivo de la misma red Wi-Fi.",
            ) {
                when {
                    // Cambiar is disabled while EMPAREJANDO, so the code cannot be cancelled in
                    // the middle of pairing.
                    mostrandoQr -> AppButton(
                        text = "Cambiar",
                        onClick = acciones.onCancelarVinculacion,
                        enabled = state.estado != EstadoConexionPantalla.EMPAREJANDO,
                    )
                    state.pantalla == null -> {
                        // Vincular stays disabled while the socket is starting or a pairing or
                        // connection is under way. During socket start it also shows a loading
                        // state.
                        val puedeVincular = !state.iniciandoSocket &&
                            state.estado != EstadoConexionPantalla.EMPAREJANDO &&
                            state.estado != EstadoConexionPantalla.CONECTANDO
                        AppButton(
                            text = "Vincular",
                            onClick = acciones.onVincular,
                            enabled = puedeVincular,
                            isLoading = state.iniciandoSocket,
                            icon = AppIcons.plus,
                        )
                    }
                    else -> AppOutlinedButton(onClick = acciones.onDesvincular) {
                        AppText(text = "Desvincular")
                    }
                }
            }

            AvisoInformativo(
                texto = "La primera vez, Windows puede pedir permiso para que MiTienda use " +
                    "la red. Acepta el permiso en redes privadas para que la pantalla del " +
                    "cliente pueda conectarse.",
            )

            // Shown only when no local network is detected, alongside the permission notice that
            // is always shown.
            if (state.sinRed) {
                AvisoInformativo(
                    texto = "No se detecta una red local. Conecta este equipo a la misma " +
                        "red Wi-Fi o cable que la pantalla del cliente.",
                )
            }
            // Shown only when the state carries a server error message.
            state.errorServidor?.let {
                AppText(
                    text = it,
                    color = cs.error,
                    style = ty.bodySmall,
                )
            }

            AppDivider()

            when {
                mostrandoQr -> {
                    CodigoVinculacionContenido(
                        codigo = state.codigo!!,
                        onRenovar = acciones.onRenovarCodigo,
                    )
                }
                // pantalla is checked non-null here and passed as the linked screen's name.
                state.pantalla != null -> {
                    PantallaVinculadaFila(
                        nombre = state.pantalla,
                        estado = state.estado,
                        onDesvincular = acciones.onDesvincular,
                    )
                }
                else -> {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(Dimens.spaceExtraLarge),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        AppText(
                            text = "Sin pantalla vinculada",
                            style = ty.bodySmall,
                            fontWeight = FontWeight.SemiBold,
                            color = cs.onSurface,
                        )
                        AppText(
                            text = "Toca Vincular y escanea el código desde la pantalla " +
                                "que verá el cliente.",
                            style = ty.bodySmall,
                            color = cs.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }

            AppDivider()

            // The connection monitor shows in every branch, including when no screen is linked.
            MonitorConexion(estado = state.estado, monitor = state.monitor)

            AppDivider()

            ComoFunciona()
        }
    }
}

/**
 * Card for a second monitor on the same machine. It takes no UI state, and its only action
 * identifies the connected displays.
 */
@Composable
private fun TarjetaSegundoMonitor(acciones: PantallaClienteAcciones) {
    AppElevatedCard {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge + Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            EncabezadoTarjeta(
                icono = AppIcons.tv,
                titulo = "Monitor USB",
                subtitulo = "Muestra la venta en un segundo monitor HDMI o DisplayPort del mismo equipo.",
            ) {
                AppOutlinedButton(onClick = acciones.onIdentificar) {
                    AppText(text = "Identificar pantallas")
                }
            }

            AvisoInformativo(
                texto = "Conoce tus pantallas: identifica cuál es el monitor de cliente y elige 'Extender'.",
            )
        }
    }
}
