/*
 * Shows a modal logout confirmation whose content depends on two flags the caller owns:
 * `isLoading` and `hayOtrasSesiones`. The caller flips `isLoading` once logout starts, which locks
 * the dialog and swaps the buttons for a spinner. Otherwise `hayOtrasSesiones` picks either a
 * stacked three-button layout or a Cancel/Confirm row. Keyboard input, click-outside, back press
 * and the confirm buttons all lead to the same `onConfirm`, `onCancel` or `onCerrarTodas`
 * callbacks. A shared `FocusRequester` puts initial focus on whichever confirm button is shown.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Diálogo modal de cierre de sesión. Sin estado de error: no hay nada que validar.
 */
@Composable
fun LogoutDialog(
    isLoading: Boolean,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    hayOtrasSesiones: Boolean = false,
    onCerrarTodas: () -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    // Remembered so the same requester survives recompositions. Both non-loading branches attach
    // it to their confirm button, so the focus request below always has a node to target.
    val confirmFocus = remember { FocusRequester() }

    // Estados disjuntos:
    // - cargando          → no cerrable, spinner en la fila sin botones;
    // - dos opciones      → las tres acciones apiladas (solo esta cuenta, todas, seguir trabajando);
    // - una opción        → fila alineada a la derecha con Cancelar ⟷ Confirmar.
    val dialogoCerrable = !isLoading

    // Escape cancela y Enter confirma (al soltar la tecla), salvo mientras se está cerrando.
    fun handleKey(event: KeyEvent): Boolean =
        when (event.key) {
            // Escape returns true even while loading or on KeyDown, so the key never reaches outer
            // handlers. Acting only on KeyUp makes one press fire `onCancel` once rather than on
            // both down and up.
            Key.Escape -> {
                if (!isLoading && event.type == KeyEventType.KeyUp) onCancel()
                true
            }
            // Enter always maps to `onConfirm`. In the three-button layout that means "close only
            // this account", never `onCerrarTodas`.
            Key.Enter, Key.NumPadEnter -> {
                if (!isLoading && event.type == KeyEventType.KeyUp) onConfirm()
                true
            }
            else -> false
        }

    // `onDismissRequest` checks `isLoading` itself as well as passing the `dialogoCerrable` flags.
    // Any dismiss route the flags don't cover therefore still cannot cancel an in-progress logout.
    AppDialog(
        onDismissRequest = { if (!isLoading) onCancel() },
        modifier = Modifier.onKeyEvent(::handleKey),
        maxWidth = Dimens.formWidth,
        dismissOnClickOutside = dialogoCerrable,
        dismissOnBackPress = dialogoCerrable,
    ) {
        Column {
            Column(
                modifier = Modifier.padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                AppText(
                    text = if (isLoading) "¡Hasta pronto!" else "¿Cerrar sesión?",
                    style = AppTheme.typography.titleLarge,
                )
                // The branch order matters: `isLoading` is tested before `hayOtrasSesiones`. With
                // both true, the farewell text wins and the multi-session prompt is hidden.
                AppText(
                    text = when {
                        isLoading ->
                            "Cerrando tu sesión… te esperamos de vuelta pronto."

                        hayOtrasSesiones ->
                            "Tienes sesiones guardadas en otras empresas de este dispositivo. Elige qué cerrar."

                        else ->
                            "Se cerrará tu sesión en este dispositivo. Podrás volver a entrar cuando quieras."
                    },
                    style = AppTheme.typography.bodyMedium,
                    color = cs.onSurfaceVariant,
                )
            }
            when {
                // Cargando: spinner en la fila sin botones.
                isLoading -> {
                    // Uses the same start/end/bottom padding as the other footers, so the dialog's
                    // footer area keeps the same padding when the buttons give way to the spinner.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = Dimens.spaceExtraLarge,
                                end = Dimens.spaceExtraLarge,
                                bottom = Dimens.spaceExtraLarge,
                            ),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // No button exists in this branch, so nothing holds `confirmFocus` while
                        // loading.
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(Dimens.progressSize),
                            strokeWidth = Dimens.progressStroke,
                        )
                    }
                }

                // Hay otras sesiones: cerrar solo esta cuenta, todas, o seguir trabajando.
                hayOtrasSesiones -> {
                    // Full-width buttons stacked with `spaceMedium` gaps. The order goes from the
                    // default action to the least prominent one.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = Dimens.spaceExtraLarge,
                                end = Dimens.spaceExtraLarge,
                                bottom = Dimens.spaceExtraLarge,
                            ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    ) {
                        // Acción por defecto.
                        AppButton(
                            onClick = onConfirm,
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(confirmFocus),
                            destructive = true,
                        ) {
                            // Wired to `onConfirm`, the same callback as the single-session
                            // "Cerrar sesión" button.
                            AppText(text = "Cerrar solo esta cuenta")
                        }
                        // "Todas" en outlined: queda claro que no es la default.
                        AppOutlinedButton(
                            onClick = onCerrarTodas,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // The only control in the dialog that calls `onCerrarTodas`. Without
                            // `hayOtrasSesiones` the callback is never reachable, which is why its
                            // default is an empty lambda.
                            AppText(text = "Cerrar todas")
                        }
                        // Cancelar al final, como acción terciaria.
                        AppTextButton(
                            onClick = onCancel,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            AppText(text = "Seguir trabajando")
                        }
                    }
                }

                // Solo una sesión: Cancelar y Confirmar alineados a la derecha.
                else -> {
                    // Right-aligned row for the single-session case, with Cancel on the left and
                    // the destructive Confirm on the right.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = Dimens.spaceExtraLarge,
                                end = Dimens.spaceExtraLarge,
                                bottom = Dimens.spaceExtraLarge,
                            ),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppTextButton(
                            onClick = onCancel,
                        ) {
                            AppText(text = "Cancelar")
                        }
                        // A fixed `spaceMedium` gap, since the row uses `Arrangement.End` rather
                        // than `spacedBy`.
                        Spacer(Modifier.width(Dimens.spaceMedium))
                        // The only focusable target for the initial focus request in this branch,
                        // so Enter and focus both point at the destructive action.
                        AppButton(
                            onClick = onConfirm,
                            modifier = Modifier.focusRequester(confirmFocus),
                            destructive = true,
                        ) {
                            AppText(text = "Cerrar sesión")
                        }
                    }
                }
            }
        }
    }

    // Keyed on both flags because switching between the row and stacked layouts creates a
    // different confirm button node. Example: `hayOtrasSesiones` going false→true reruns the
    // effect and focuses "Cerrar solo esta cuenta". `isLoading` going true→false restores focus
    // after the spinner disappears.
    LaunchedEffect(isLoading, hayOtrasSesiones) {
        // Skipped while loading because no composed button carries `confirmFocus` then.
        if (!isLoading) confirmFocus.requestFocus()
    }
}

/**
 * Default state: `hayOtrasSesiones` is left false, so this previews the single-session
 * Cancel/Confirm row.
 */
@Preview
@Composable
private fun LogoutDialogPreview() {
    // Wrapped in the app theme so the `AppTheme` colors, typography and `Dimens` spacing render as
    // they do in the app.
    TiendaAppSaaSTheme {
        LogoutDialog(
            isLoading = false,
            onConfirm = {},
            onCancel = {},
        )
    }
}

/**
 * Variante del diálogo con sesiones de otras empresas en el dispositivo: aparecen las
 * tres acciones apiladas.
 */
@Preview
@Composable
private fun LogoutDialogDosOpcionesPreview() {
    TiendaAppSaaSTheme {
        // Passes a no-op `onCerrarTodas` explicitly to mirror a real caller, since this variant
        // shows the button that invokes it.
        LogoutDialog(
            isLoading = false,
            hayOtrasSesiones = true,
            onConfirm = {},
            onCancel = {},
            onCerrarTodas = {},
        )
    }
}
