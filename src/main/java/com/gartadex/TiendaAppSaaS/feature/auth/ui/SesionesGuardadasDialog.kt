/*
 * Shows a dialog listing saved company sessions after a logout so the user can reopen one or go to
 * login. SesionesGuardadasDialog owns the selected session id and the keyboard navigation, and
 * renders each entry through SesionOption. Selection is keyed by usuarioEmpresaId, so those ids
 * must be unique within the list. While entrandoId is non-null, both composables lock every input:
 * keys, taps, buttons and outside clicks. Results leave only through the onEntrar and onIrAlLogin
 * callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBrandMark
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBrandMarkVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

import java.util.Locale

/**
 * Pantalla de cambio de empresa tras un cierre de sesión.
 *
 * Lista las sesiones guardadas y permite entrar a una de ellas, o ir al login.
 *
 * @param aviso mensaje opcional que se muestra bajo el encabezado.
 * @param entrandoId id de la sesión que se está reabriendo, o `null`. Mientras hay un ingreso
 * en curso el diálogo se bloquea (no se cierra ni se permite otro).
 * @param onEntrar reabre la sesión elegida.
 * @param onIrAlLogin va a la pantalla de login.
 */
@Composable
fun SesionesGuardadasDialog(
    sesiones: List<SesionGuardada>,
    aviso: String?,
    entrandoId: Long?,
    onEntrar: (Long) -> Unit,
    onIrAlLogin: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // Derived once per recomposition and read by the dismiss guard, the key handler and every
    // enabled flag below, so they all flip together when entrandoId changes.
    val entrando = entrandoId != null
    // Keyed on sesiones, so a new unequal list resets the selection to null instead of keeping an
    // id that may no longer be present.
    var seleccionada by remember(sesiones) {
        mutableStateOf<Long?>(null)
    }
    val focusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()
    // Runs once on entry so the Column below holds focus and receives arrow, ENTER and ESC keys
    // without the user first tapping the dialog.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Mantener la opción seleccionada siempre visible.
    LaunchedEffect(seleccionada) {
        // indexOfFirst gives -1 when nothing is selected or the id is not in the list, and takeIf
        // drops that case. Because the effect is keyed on seleccionada, a newer selection cancels
        // a scroll still in progress.
        sesiones.indexOfFirst { it.usuarioEmpresaId == seleccionada }
            .takeIf { it >= 0 }
            ?.let { listState.mostrarItem(it) }
    }

    // Back press is always ignored. Outside clicks are ignored while reopening, and the lambda
    // repeats that check so a dismiss can never reach onIrAlLogin mid-login.
    AppDialog(
        // No dejar salir mientras se reabre una sesión; al cancelar, ir al login.
        onDismissRequest = { if (!entrando) onIrAlLogin() },
        modifier = Modifier.heightIn(max = Dimens.dialogMaxHeight),
        maxWidth = Dimens.largeDialogWidth,
        dismissOnBackPress = false,
        dismissOnClickOutside = !entrando,
        content = {
            Column(
                modifier = Modifier
                    .padding(Dimens.dialogContentPadding)
                    .focusRequester(focusRequester)
                    .onKeyEvent { event ->
                        // Flechas para recorrer las sesiones, ENTER para entrar en la elegida y ESC para ir al login.
                        if (entrando || event.type != KeyEventType.KeyDown) return@onKeyEvent false
                        // While reopening, or for any KeyUp, this returns false and nothing is
                        // consumed. Only the KeyDown events listed below are handled.
                        when (event.key) {
                            Key.DirectionDown, Key.DirectionUp -> {
                                if (sesiones.isNotEmpty()) {
                                    // With no selection, either arrow selects index 0. Otherwise
                                    // the index is clamped: with two sessions, Down from 0 gives
                                    // min(1, 1) = 1 and Down again stays at 1, while Up from 0
                                    // gives max(-1, 0) = 0.
                                    val actual = sesiones.indexOfFirst { it.usuarioEmpresaId == seleccionada }
                                    val siguiente = when {
                                        actual < 0 -> 0
                                        event.key == Key.DirectionDown -> minOf(actual + 1, sesiones.lastIndex)
                                        else -> maxOf(actual - 1, 0)
                                    }
                                    seleccionada = sesiones[siguiente].usuarioEmpresaId
                                }
                                // Arrows are consumed even when the list is empty, so they are
                                // never passed on to other key handlers.
                                true
                            }
                            // This only fires when the Column itself has focus. When an option
                            // card is focused, its preview handler consumes ENTER first, so
                            // onEntrar is not called twice for one press.
                            Key.Enter, Key.NumPadEnter -> {
                                // With nothing selected, ENTER is still consumed but does nothing.
                                seleccionada?.let(onEntrar)
                                true
                            }
                            // Reached only when not reopening, because of the early return above,
                            // so ESC cannot leave during a login.
                            Key.Escape -> {
                                onIrAlLogin()
                                true
                            }
                            else -> false
                        }
                    }
                    .focusable(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    AppSurface(
                        modifier = Modifier.size(Dimens.stateIconSize),
                        shape = AppTheme.shapes.medium,
                        color = colors.primaryContainer,
                        contentColor = colors.onPrimaryContainer,
                        content = {
                            AppBrandMark(variant = AppBrandMarkVariant.Symbol, size = Dimens.iconMedium)
                        },
                    )
                    // weight(1f) gives the title block the width left beside the fixed-size icon,
                    // so the long explanation wraps and ellipsizes instead of pushing the row
                    // wider.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        AppText(
                            text = "Continuar en otra empresa",
                            style = typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                        )
                        AppText(
                            text = "Cerraste tu sesión en la empresa anterior. Elige una de tus otras sesiones o inicia sesión de nuevo.",
                            style = typography.bodySmall,
                            color = colors.onSurfaceVariant,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // An optional warning shown in the error color between the header and the list.
                // When it is null, nothing takes up space.
                if (aviso != null) {
                    AppText(text = aviso, style = typography.bodySmall, color = colors.error)
                }

                // weight(1f, fill = false) lets the list shrink and scroll once the dialog reaches
                // its max height, keeping the action row visible. It does not stretch the list
                // when there are only a few sessions.
                LazyColumn(
                    modifier = Modifier.weight(1f, fill = false),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // usuarioEmpresaId is the lazy-list key. Duplicate ids in sesiones make
                    // LazyColumn throw, and the ids also drive selection and the spinner.
                    items(sesiones, key = { it.usuarioEmpresaId }) { sesion ->
                        SesionOption(
                            sesion = sesion,
                            selected = sesion.usuarioEmpresaId == seleccionada,
                            enabled = !entrando,   // bloqueado mientras reabre
                            entrando = entrandoId == sesion.usuarioEmpresaId,
                            onSelect = { seleccionada = sesion.usuarioEmpresaId },
                            onAccess = { onEntrar(sesion.usuarioEmpresaId) },
                        )
                    }
                }

                // Acciones del diálogo: salir o entrar.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Disabled while reopening, matching the ESC and dismiss guards above.
                    AppTextButton(
                        onClick = onIrAlLogin,
                        enabled = !entrando,
                    ) {
                        AppText(text = "Salir")
                    }
                    Spacer(Modifier.width(Dimens.spaceMedium))
                    // Enabled only when the selected id is still in the current list, so a click
                    // never passes an id that is not shown.
                    AppButton(
                        onClick = { seleccionada?.let(onEntrar) },
                        enabled = !entrando && sesiones.any { it.usuarioEmpresaId == seleccionada },
                    ) {
                        // The button is disabled in this state, so the spinner is only progress
                        // feedback, not a clickable state.
                        if (entrando) {
                            AppCircularProgressIndicator(
                                modifier = Modifier.size(Dimens.smallIconSize),
                                color = colors.onPrimary,
                                strokeWidth = Dimens.progressStroke,
                            )
                            Spacer(Modifier.width(Dimens.spaceMedium))
                        }
                        AppText(text = "Entrar")
                    }
                }
            }
        },
    )
}

/**
 * Una sesión de empresa como opción seleccionable: nombre y roles, con un indicador de selección.
 * Mientras se reabre, muestra un spinner en lugar del indicador de selección.
 */
@Composable
internal fun SesionOption(
    sesion: SesionGuardada,
    selected: Boolean,
    enabled: Boolean,
    entrando: Boolean,
    onSelect: () -> Unit,
    onAccess: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    // The display name falls back from nombreEmpresa to codigoEmpresa and then to the literal
    // "Empresa". The name label and the avatar letter below both use it.
    val nombre = sesion.nombreEmpresa ?: sesion.codigoEmpresa ?: "Empresa"
    // Tapping the card only selects it. Access from the card happens through ENTER.
    AppSelectableCard(
        selected = selected,
        onSelect = onSelect,
        modifier = Modifier
            .fillMaxWidth()
            .onPreviewKeyEvent { event ->
                if (event.key == Key.Enter || event.key == Key.NumPadEnter) {
                    // Consume ENTER siempre mientras esta opción tiene foco. Solo actúa al soltar la tecla.
                    if (enabled && event.type == KeyEventType.KeyUp) onAccess()
                    // Both KeyDown and KeyUp of ENTER are consumed, and onAccess runs only on
                    // KeyUp while enabled, so one press triggers a single access. Preview handlers
                    // run before the card's own key handling and the parent Column's onKeyEvent,
                    // so neither of them sees the ENTER.
                    true
                } else {
                    false
                }
            },
        enabled = enabled,
    ) {
        Row(
            modifier = Modifier.padding(Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar switches to primary colors when this option is selected.
            AppSurface(
                modifier = Modifier.size(Dimens.companyAvatarSize),
                shape = AppTheme.shapes.medium,
                color = if (selected) colors.primary else colors.secondaryContainer,
                contentColor = if (selected) colors.onPrimary else colors.onSecondaryContainer,
                content = {
                    Box(contentAlignment = Alignment.Center) {
                        // The first character after trimming, uppercased with Locale.ROOT so the
                        // result does not depend on the device language. For example, "  tienda
                        // demo" shows "T". A name that is blank after trimming shows an empty
                        // avatar.
                        AppText(
                            text = nombre.trim().take(1).uppercase(Locale.ROOT),
                            fontWeight = FontWeight.Bold,
                            style = AppTheme.typography.titleMedium,
                        )
                    }
                },
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppText(
                    text = nombre,
                    color = if (selected) colors.onPrimaryContainer else colors.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.bodyLarge,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    // Each role becomes its own chip in a wrapping row. For example, "EMPLEADO" is
                    // shown as "Empleado", and an empty roles list shows no chips.
                    sesion.roles.forEach { role ->
                        AppSurface(
                            shape = AppTheme.shapes.extraSmall,
                            color = colors.surface,
                        ) {
                            AppText(
                                text = role.lowercase().replaceFirstChar { char -> char.uppercase() },
                                modifier = Modifier.padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
                                color = colors.onSurfaceVariant,
                                style = AppTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
            // Only the option whose id equals entrandoId shows the spinner. The other options keep
            // a disabled radio.
            if (entrando) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(Dimens.smallIconSize),
                    strokeWidth = Dimens.progressStroke,
                )
            } else {
                // onClick is null, so the radio is only an indicator and selection comes from the
                // card's onSelect.
                AppRadioButton(selected = selected, onClick = null, enabled = enabled)
            }
        }
    }
}

/**
 * Previews the dialog idle, with two sessions, no selection, no warning and no login in progress,
 * so every control is enabled except Entrar.
 */
@Preview
@Composable
private fun SesionesGuardadasDialogPreview() {
    TiendaAppSaaSTheme {
        SesionesGuardadasDialog(
            sesiones = listOf(
                SesionGuardada(
                    usuarioEmpresaId = 38,
                    empresaId = 5,
                    nombreEmpresa = "Comercial Ejemplo S.A.S",
                    codigoEmpresa = null,
                    roles = listOf("ADMIN"),
                    usuarioId = 7,
                    token = "",
                    refreshToken = "",
                    expiresAt = "2026-07-31T12:25:00",
                ),
                SesionGuardada(
                    usuarioEmpresaId = 39,
                    empresaId = 6,
                    nombreEmpresa = "Tienda Demo SPA",
                    codigoEmpresa = null,
                    roles = listOf("EMPLEADO", "ADMIN"),
                    usuarioId = 7,
                    token = "",
                    refreshToken = "",
                    expiresAt = "2026-07-30T09:10:00",
                ),
            ),
            aviso = null,
            entrandoId = null,
            onEntrar = {},
            onIrAlLogin = {},
        )
    }
}
