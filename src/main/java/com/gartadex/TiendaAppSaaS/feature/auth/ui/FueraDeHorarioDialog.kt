/*
 * Shows a modal dialog telling the user that login was refused for being outside allowed hours,
 * and lets them request access or close it. The caller owns all state: `estado` supplies the
 * message and whether a request was already sent, `enviando` marks a request in flight, and the
 * dialog only renders these and calls `onSolicitar` or `onCerrar`. While `enviando` is true, every
 * close path (Escape, back press, outside click, Cancelar) does nothing and the buttons are
 * disabled. Enter runs the current main button, and focus moves to that button whenever
 * `solicitudEnviada` changes. Two previews show the initial state in light theme and the sent
 * state in dark theme.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
fun FueraDeHorarioDialog(
    estado: FueraDeHorarioLogin,
    enviando: Boolean,
    onSolicitar: () -> Unit,
    onCerrar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // One requester serves whichever main button is on screen: "Entendido" after the request is
    // sent, otherwise "Solicitar acceso".
    val accionFocus = remember { FocusRequester() }

    // Enter triggers whichever button is currently the main action
    val accionPrincipal = if (estado.solicitudEnviada) onCerrar else onSolicitar
    // Keyed on `enviando` and the callbacks so the handler is rebuilt when they change; a handler
    // remembered once would keep the first `enviando` value and could close the dialog mid-send.
    // It returns true for both KeyDown and KeyUp so Escape and Enter are consumed, but it acts
    // only on KeyUp so one press fires the action once.
    val onKey = remember(enviando, onCerrar, accionPrincipal) { { event: KeyEvent ->
        when (event.key) {
            Key.Escape -> {
                // For example, Escape pressed while `enviando` is true is still consumed but
                // leaves the dialog open.
                if (!enviando && event.type == KeyEventType.KeyUp) onCerrar()
                true
            }

            // NumPadEnter behaves the same as the main Enter key.
            Key.Enter,
            Key.NumPadEnter -> {
                if (!enviando && event.type == KeyEventType.KeyUp) accionPrincipal()
                true
            }

            else -> false
        }
    } }
    // Ignores dismiss requests while sending, which matches the back-press and outside-click flags
    // passed below.
    val onDismiss = remember(enviando, onCerrar) { {
        if (!enviando) onCerrar()
    } }

    // The key handler sits on the dialog's modifier, so it depends on focus being inside the
    // dialog. The focus request at the end of the function provides that.
    AppDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.onKeyEvent(onKey),
        maxWidth = Dimens.formWidth,
        dismissOnBackPress = !enviando,
        dismissOnClickOutside = !enviando
    ) {
        Column {
            Column(
                modifier = Modifier.padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(AppTheme.badgeShape)
                            .background(cs.primaryContainer),
                        contentAlignment = Alignment.Center
                    ) {
                        AppIcon(
                            imageVector = AppIcons.schedule,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = cs.onPrimaryContainer
                        )
                    }
                    AppText("Fuera de horario", style = AppTheme.typography.titleLarge)
                }
                AppText(
                    text = estado.mensaje,
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodyMedium
                )
                // Shown only after the request has been sent, below the caller's message.
                if (estado.solicitudEnviada) {
                    AppText(
                        text = "Se avisó al administrador. Cuando apruebe tu acceso, vuelve a iniciar sesión.",
                        color = cs.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.bodyMedium
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.spaceExtraLarge,
                        end = Dimens.spaceExtraLarge,
                        bottom = Dimens.spaceExtraLarge
                    ),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // After sending there is a single button that just closes. It is not disabled by
                // `enviando`.
                if (estado.solicitudEnviada) {
                    AppButton(
                        onClick = onCerrar,
                        modifier = Modifier.focusRequester(accionFocus)
                    ) { AppText("Entendido") }
                } else {
                    // Cancelar is disabled during the send, the same as the other close paths.
                    AppTextButton(onClick = onCerrar, enabled = !enviando) { AppText("Cancelar") }
                    Spacer(Modifier.width(Dimens.spaceMedium))
                    AppButton(
                        onClick = onSolicitar,
                        enabled = !enviando,
                        modifier = Modifier.focusRequester(accionFocus)
                    ) {
                        // While sending, a spinner and "Enviando..." replace the label, and the
                        // button stays disabled.
                        if (enviando) {
                            AppCircularProgressIndicator(
                                modifier = Modifier.size(Dimens.progressSize),
                                color = cs.onPrimary,
                                strokeWidth = Dimens.progressStroke
                            )
                            Spacer(Modifier.width(Dimens.spaceMedium))
                            AppText("Enviando...")
                        } else {
                            AppText("Solicitar acceso")
                        }
                    }
                }
            }
        }
    }

    // Runs on the first composition and again each time `solicitudEnviada` flips, because that
    // swaps which button holds `accionFocus`. `runCatching` discards the exception `requestFocus`
    // throws when the requester is not yet attached to a composed node.
    LaunchedEffect(estado.solicitudEnviada) {
        runCatching { accionFocus.requestFocus() }
    }
}

/**
 * Initial state in the default theme, with no request sent and nothing in flight.
 */
@Preview(
    name = "Login fuera de horario",
    widthDp = 520,
    heightDp = 360
)
@Composable
private fun FueraDeHorarioDialogPreview() {
    TiendaAppSaaSTheme {
        FueraDeHorarioDialog(
            estado = FueraDeHorarioLogin(
                mensaje = "Acceso restringido. Fuera de horario."
            ),
            enviando = false,
            onSolicitar = {},
            onCerrar = {}
        )
    }
}

/**
 * Sent state in dark theme, showing the confirmation text and the single "Entendido" button.
 */
@Preview(
    name = "Login fuera de horario, solicitud enviada (oscuro)",
    widthDp = 520,
    heightDp = 360
)
@Composable
private fun FueraDeHorarioDialogEnviadaPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        FueraDeHorarioDialog(
            estado = FueraDeHorarioLogin(
                mensaje = "Acceso restringido. Fuera de horario.",
                solicitudEnviada = true
            ),
            enviando = false,
            onSolicitar = {},
            onCerrar = {}
        )
    }
}
