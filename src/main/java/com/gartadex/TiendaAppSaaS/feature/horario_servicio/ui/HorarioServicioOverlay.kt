/*
 * Shows the schedule-related UI for the service hours feature: a full-screen lock shown outside
 * hours, a cashier warning banner, and an administrator banner for extension requests. Each
 * composable is stateless and gets its state from the caller as parameters. Each reports user
 * actions only through the callbacks it receives. Visibility comes from a flag or a nullable
 * value, and AnimatedVisibility fades each one in and out. A private helper turns the remaining
 * grace minutes into readable text for the cashier banner.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Partes compartidas de la UI del horario de servicio:
 *  - [HorarioBloqueoOverlay]: overlay a pantalla completa que bloquea la interacción y permite
 *    solicitar 30 minutos más.
 *  - [HorarioTurnoAvisoBanner]: banner de gracia del cajero.
 *  - [HorarioAdminAvisoBanner]: aviso al administrador de una solicitud de más tiempo.
 */

@Composable
fun HorarioBloqueoOverlay(
    visible: Boolean,
    mensaje: String,
    solicitudPendiente: Boolean,
    solicitandoExtension: Boolean,
    errorSolicitud: String?,
    onSolicitarExtension: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // When visible is false, the whole scrim is removed after a 350 ms fade. Nothing is left to
    // block taps, so the screen underneath becomes interactive again.
    AnimatedVisibility(visible = visible, enter = fadeIn(tween(350)), exit = fadeOut(tween(350))) {
        // The Unit key keeps the same tap detector for the life of the box. The scrim uses 60%
        // alpha, so the blocked screen stays faintly visible behind it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(cs.scrim.copy(alpha = 0.60f))
                // Absorbe clicks para que el contenido de abajo no sea interactivo.
                .pointerInput(Unit) { detectTapGestures() },
            contentAlignment = Alignment.Center,
        ) {
            // The card is capped at 440 dp so it stays compact on wide screens such as the 900 dp
            // preview.
            AppElevatedCard(
                modifier = Modifier
                    .widthIn(max = 440.dp)
                    .padding(Dimens.spaceExtraLarge),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 32.dp, vertical = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // This is a 64 dp badge in the error container color, framing a 30 dp lock
                    // icon.
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(AppTheme.badgeShape)
                            .background(cs.errorContainer),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppIcon(
                            AppIcons.lock,
                            contentDescription = null,
                            modifier = Modifier.size(30.dp),
                            tint = cs.onErrorContainer,
                        )
                    }
                    AppText(
                        text = "Fuera de horario de servicio",
                        style = AppTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = cs.onSurface,
                        textAlign = TextAlign.Center,
                    )
                    // A blank or whitespace-only mensaje falls back to the generic text, so the
                    // card never shows an empty line.
                    AppText(
                        text = mensaje.ifBlank { "El sistema está fuera de su horario de atención." },
                        style = AppTheme.typography.bodyMedium,
                        color = cs.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                    // There are three mutually exclusive states here. A pending request shows a
                    // spinner with a waiting note and no button. Otherwise the request button
                    // appears, and it switches to a sending state while solicitandoExtension is
                    // true.
                    if (solicitudPendiente) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            AppCircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            AppText(
                                text = "Se avisó al administrador. Esperando aprobación...",
                                style = AppTheme.typography.bodySmall,
                                color = cs.onSurfaceVariant,
                            )
                        }
                    } else {
                        // Disabling the button while a request is being sent stops repeated taps
                        // from firing onSolicitarExtension again before the first call settles.
                        AppButton(onClick = onSolicitarExtension, enabled = !solicitandoExtension) {
                            if (solicitandoExtension) {
                                AppCircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = cs.onPrimary,
                                    strokeWidth = 2.dp,
                                )
                                Spacer(Modifier.width(Dimens.spaceMedium))
                                AppText("Enviando...")
                            } else {
                                AppText("Solicitar 30 minutos más")
                            }
                        }
                        // The error text only appears when no request is pending. A null
                        // errorSolicitud adds no row at all.
                        errorSolicitud?.let {
                            AppText(
                                text = it,
                                style = AppTheme.typography.labelSmall,
                                color = cs.error,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Banner de gracia del cajero. Visible mientras [modoTurno] != null. En SOLO_CIERRE usa
 * errorContainer; en otro modo, tertiaryContainer.
 */
@Composable
fun HorarioTurnoAvisoBanner(
    modoTurno: String?,
    minutosGraciaRestantes: Long?,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // The banner depends only on modoTurno. minutosGraciaRestantes has no effect on whether it
    // shows.
    AnimatedVisibility(
        visible = modoTurno != null,
        enter = fadeIn(tween(200)),
        exit = fadeOut(tween(200)),
        modifier = modifier,
    ) {
        // This is an exact, case-sensitive match. Any other non-null mode, such as
        // "VENTANA_GRACIA" in the preview, takes the tertiary colors.
        val soloCierre = modoTurno == "SOLO_CIERRE"
        val fondo = if (soloCierre) cs.errorContainer else cs.tertiaryContainer
        val textoColor = if (soloCierre) cs.onErrorContainer else cs.onTertiaryContainer
        // The branches are checked in order, so SOLO_CIERRE ignores any minutes value. Another
        // mode with null minutes gets the generic close-your-shift text.
        val texto = when {
            soloCierre -> "Tu horario terminó. Solo puedes cerrar o pausar tu turno de caja."
            minutosGraciaRestantes != null ->
                "Fuera de horario con la caja abierta. Te quedan ${textoMinutosGracia(minutosGraciaRestantes)} para cerrar tu turno."
            else -> "Fuera de horario con la caja abierta. Cierra tu turno."
        }
        // The row is capped at 640 dp. Its vertical padding is the medium spacing plus 2 dp.
        Row(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .clip(AppTheme.shapes.large)
                .background(fondo)
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium + 2.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.pointOfSale, contentDescription = null, modifier = Modifier.size(18.dp), tint = textoColor)
            AppText(
                text = texto,
                style = AppTheme.typography.labelMedium,
                color = textoColor,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Short values stay in minutes, and longer ones split into hours and leftover minutes. For
 * example, 45 gives "45 minutos", 120 gives "2 h", and 135 gives "2 h 15 min" (135 / 60 = 2, 135 %
 * 60 = 15). Zero and negative values fall into the first branch, so -5 gives "-5 minutos".
 */
private fun textoMinutosGracia(minutos: Long): String =
    when {
        minutos < 60 -> "$minutos minutos"
        minutos % 60 == 0L -> "${minutos / 60} h"
        else -> "${minutos / 60} h ${minutos % 60} min"
    }

/**
 * This preview shows the lock card in its default state: nothing pending, not sending, and no
 * error.
 */
@Preview(name = "Horario - bloqueo", widthDp = 900, heightDp = 600)
@Composable
private fun HorarioBloqueoPreview() {
    TiendaAppSaaSTheme {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Bloqueo sin solicitud pendiente.
            HorarioBloqueoOverlay(
                visible = true,
                mensaje = "Ventas online disponible de 08:00 a 21:00",
                solicitudPendiente = false,
                solicitandoExtension = false,
                errorSolicitud = null,
                onSolicitarExtension = {},
            )
        }
    }
}

/**
 * This preview renders all three banner variants in the dark theme.
 */
@Preview(name = "Horario - avisos (oscuro)", widthDp = 720, heightDp = 260)
@Composable
private fun HorarioAvisosPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        // SOLO_CIERRE: tinte de error, solo se puede cerrar o pausar el turno.
        HorarioTurnoAvisoBanner(modoTurno = "SOLO_CIERRE", minutosGraciaRestantes = null)
        // Otro modo: tinte terciario, con los minutos de gracia restantes.
        HorarioTurnoAvisoBanner(modoTurno = "VENTANA_GRACIA", minutosGraciaRestantes = 45)
        // Aviso del administrador por una solicitud pendiente.
        HorarioAdminAvisoBanner(nombreSolicitante = "Cajero Demo", onAprobar = {}, onDescartar = {})
    }
}

/**
 * Aviso para el administrador: [nombreSolicitante] pidió más tiempo fuera de horario. Visible
 * mientras [nombreSolicitante] != null; "Aprobar" llama a [onAprobar] y "✕" a [onDescartar].
 */
@Composable
fun HorarioAdminAvisoBanner(
    nombreSolicitante: String?,
    onAprobar: () -> Unit,
    onDescartar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    // Visibility depends only on nombreSolicitante being non-null. The two callbacks are not
    // involved.
    AnimatedVisibility(
        visible = nombreSolicitante != null,
        enter = fadeIn(tween(200)),
        exit = fadeOut(tween(200)),
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.primaryContainer)
                .padding(
                    start = Dimens.spaceLarge,
                    top = Dimens.spaceMedium,
                    end = Dimens.spaceSmall,
                    bottom = Dimens.spaceMedium,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // orEmpty is needed because AnimatedVisibility keeps this content composed during the
            // fade-out. In that window nombreSolicitante can already be null. Weight with fill =
            // false lets a long name wrap while the buttons keep their room.
            AppText(
                text = "${nombreSolicitante.orEmpty()} pidió más tiempo fuera de horario",
                style = AppTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = cs.onPrimaryContainer,
                modifier = Modifier.weight(1f, fill = false),
            )
            // Approving only calls onAprobar. The banner hides once the caller clears
            // nombreSolicitante.
            AppButton(onClick = onAprobar) { AppText("Aprobar") }
            // The close action carries both a tooltip and an icon content description, since the
            // icon has no visible label.
            AppTooltip("Cerrar") {
                AppIconButton(onClick = onDescartar) {
                    AppIcon(AppIcons.close, "Cerrar", Modifier.size(16.dp), cs.onPrimaryContainer)
                }
            }
        }
    }
}
