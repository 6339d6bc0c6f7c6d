package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Human-readable label for the operating state of a cash register.
private fun estadoOperativoLabel(estado: String?): String? =
    when (estado?.uppercase()) {
        "EN_OPERACION" -> "En operación"
        "PAUSADA"      -> "Pausada"
        else           -> null
    }

// ── CajaEstadoCard ────────────────────────────────────────────────────────────

// Draws one cash register card with its status, device tags and actions.
@Composable
private fun CajaEstadoCard(
    caja: CajaAperturaItemResponse,
    seleccionada: Boolean,
    habilitarAbrir: Boolean,
    puedeVerTurno: Boolean,
    modoPos: Boolean,
    puedeAbrir: Boolean,
    onAbrir: () -> Unit,
    onVerTurno: () -> Unit,
    onEntrar: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val colors     = AppTheme.colorScheme
    val typography = AppTheme.typography

    // A shift counts as open only if there is an active opening id and the state is not SIN_TURNO.
    // A leftover id with SIN_TURNO is treated as closed.
    val turnoAbierto = caja.aperturaActivaId != null &&
        caja.estadoOperativo?.uppercase() != "SIN_TURNO"
    // Anything other than FIJO, including null, is treated as flexible. Case does not matter.
    val fija     = caja.modoDispositivo?.uppercase() == "FIJO"
    // "Own" means different things by mode. In POS mode it is whether this device is the assigned
    // one. Otherwise it is whether the current user opened the shift.
    val propioUI = if (modoPos) caja.esDispositivoAsignado else caja.esAperturaPropia
    // The blocked message applies only when there is no open shift, opening is not enabled for
    // this card, and the user may open registers. It also needs the register to be fixed or the
    // app to be in POS mode.
    val bloqueadaPorDevice =
        !turnoAbierto && !habilitarAbrir && puedeAbrir && (fija || modoPos)
    val pausada = caja.estadoOperativo?.uppercase() == "PAUSADA"
    // The status dot is dimmed grey with no shift, the warning accent when paused, and green while
    // operating.
    val dot: Color = when {
        !turnoAbierto -> colors.onSurfaceVariant.copy(alpha = 0.4f)
        pausada       -> getWarningAccent(colors)
        else          -> getSuccessGreen(colors)
    }
    // A selected card gets a translucent tint instead of the plain surface colour.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (seleccionada) colors.primaryContainer.copy(alpha = 0.35f)
                else colors.surface,
            )
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The icon is highlighted whenever this device is the assigned one, whether or not a
            // shift is open.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(AppTheme.shapes.large)
                    .background(
                        if (caja.esDispositivoAsignado) colors.primaryContainer
                        else colors.surfaceContainerHigh,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    icon = AppIcons.pointOfSale,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (caja.esDispositivoAsignado) colors.onPrimaryContainer
                           else colors.onSurfaceVariant,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = caja.nombre,
                    style = typography.titleSmall,
                    color = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = caja.codigo,
                    style = typography.labelSmall,
                    color = colors.onSurfaceVariant,
                )
            }
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(dot),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Etiqueta(
                texto = if (fija) "FIJA" else "FLEXIBLE",
                icono = if (fija) AppIcons.phoneAndroid else AppIcons.computer,
                fondo = colors.surfaceContainerHigh,
                color = colors.onSurfaceVariant,
            )
            if (caja.esDispositivoAsignado) {
                Etiqueta(
                    texto = "Este dispositivo",
                    icono = AppIcons.checkCircle,
                    fondo = colors.primaryContainer,
                    color = colors.onPrimaryContainer,
                )
            }
        }
        // A blank device name is treated as missing. The fallback wording depends on whether the
        // register is fixed.
        AppText(
            text = caja.dispositivoNombre?.takeIf { it.isNotBlank() }
                ?: if (fija) "Sin dispositivo asignado" else "Cualquier dispositivo",
            style = typography.bodySmall,
            color = colors.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (turnoAbierto) {
            Column {
                // Any state other than EN_OPERACION or PAUSADA maps to null and renders as empty
                // text, leaving a blank line above the cashier name.
                AppText(
                    text = estadoOperativoLabel(caja.estadoOperativo).orEmpty(),
                    style = typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = if (pausada) getWarningAccent(colors) else getSuccessGreen(colors),
                )
                caja.nombreCajero?.let {
                    AppText(
                        text = it,
                        style = typography.bodySmall,
                        color = colors.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // Takes up any leftover height so the actions sit at the bottom when the card is taller
        // than its content.
        Spacer(Modifier.weight(1f))
        // The first matching branch wins, so order matters. Open-shift cases are checked before
        // the blocked message, and else catches everything not matched above.
        when {
            !turnoAbierto && habilitarAbrir ->
                AppButton(
                    onClick = onAbrir,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    AppText(text = "Abrir caja")
                }
            // When onEntrar is null, this branch is skipped and the next one shows a single
            // primary button that opens the shift view.
            turnoAbierto && puedeVerTurno && propioUI && onEntrar != null -> {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppButton(
                        onClick = onEntrar,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        AppText(text = "Entrar a vender")
                    }
                    AppOutlinedButton(
                        onClick = onVerTurno,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        AppIcon(
                            icon = AppIcons.history,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSmall),
                        )
                        // A paused shift offers to resume instead of just continuing.
                        AppText(text = if (pausada) "Reanudar / continuar" else "Continuar turno")
                    }
                }
            }
            // Someone else's shift gets a less prominent outlined button with the plain label. The
            // own shift gets a filled one.
            turnoAbierto && puedeVerTurno ->
                if (propioUI) {
                    AppButton(
                        onClick = onVerTurno,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        AppIcon(
                            icon = AppIcons.history,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSmall),
                        )
                        AppText(text = if (pausada) "Reanudar / continuar" else "Ver turno")
                    }
                } else {
                    AppOutlinedButton(
                        onClick = onVerTurno,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        AppIcon(
                            icon = AppIcons.history,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSmall),
                        )
                        AppText(text = "Ver turno")
                    }
                }
            // In POS mode the device already has its own register. Otherwise this register may
            // only be opened from its assigned device.
            bloqueadaPorDevice ->
                AppText(
                    text = if (modoPos) "Este dispositivo tiene una caja asignada"
                           else "Solo en su dispositivo asignado",
                    style = typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
            else ->
                AppText(
                    text = "Sin turno activo",
                    style = typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
        }
    }
}
