/*
 * Shows the forgot-password screen. ForgotPasswordScreen collects the view model's state and
 * passes it, with the view model's handlers, to the stateless ForgotPasswordContent, which the
 * previews drive directly with fixed states. The content switches between an email form and a
 * confirmation view on state.exito. It moves focus to the field or the back button whenever that
 * flag changes, and maps Escape to back and Enter to send. Every control and shortcut is disabled
 * while isSubmitting is true, and sending also requires puedeEnviar.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui.forgotpassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.auth.ui.ActualizacionLogin
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginLayout
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

@Composable
fun ForgotPasswordScreen(
    viewModel: ForgotPasswordViewModel,
    onBack: () -> Unit,
    onHelpClick: () -> Unit,
    actualizacion: ActualizacionLogin? = null,
) {
    // collectAsState recomposes this function on each new state emission, and the by-delegate
    // reads its current value.
    val state by viewModel.state.collectAsState()

    // Method references keep ForgotPasswordContent independent of the view model, so previews can
    // pass empty lambdas instead.
    ForgotPasswordContent(
        state = state,
        onEmailChange = viewModel::onEmailChange,
        onEnviar = viewModel::enviar,
        onBack = onBack,
        onHelpClick = onHelpClick,
        actualizacion = actualizacion,
    )
}

@Composable
fun ForgotPasswordContent(
    state: ForgotPasswordUiState,
    onEmailChange: (String) -> Unit,
    onEnviar: () -> Unit,
    onBack: () -> Unit,
    onHelpClick: () -> Unit,
    actualizacion: ActualizacionLogin? = null,
) {
    val cs = AppTheme.colorScheme

    // The requesters are remembered so the same instances survive recomposition. emailFocused is
    // written by onFocusChanged on the field and gates the Enter shortcut below.
    val emailFocus = remember { FocusRequester() }
    val backFocus  = remember { FocusRequester() }
    var emailFocused by remember { mutableStateOf(false) }

    // Keyed on exito, so it runs on first composition and again each time the flag flips. For
    // example, false focuses the email field, and after a successful send true moves focus to
    // Volver. The effect runs after composition, by which point the matching focusRequester
    // modifier is attached.
    LaunchedEffect(state.exito) {
        if (state.exito) backFocus.requestFocus() else emailFocus.requestFocus()
    }

    LoginLayout(
        onHelpClick = onHelpClick,
        enabled = !state.isSubmitting,
        actualizacion = actualizacion,
        modifier = Modifier.onPreviewKeyEvent { event ->
            if (event.key == Key.Escape) {
                // Only KeyUp triggers onBack, so one press navigates once. Every Escape event,
                // including KeyDown and those while submitting, returns true and is consumed.
                if (!state.isSubmitting && event.type == KeyEventType.KeyUp) onBack()
                true
            } else false
        },
        formModifier = Modifier.onPreviewKeyEvent { event ->
            if (emailFocused && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
                // Enter counts only while the email field has focus. The event is consumed even
                // when sending is not allowed, so it never reaches the field. The send guard
                // matches the one on the Enviar button and the IME Done action.
                if (event.type == KeyEventType.KeyUp && !state.isSubmitting && state.puedeEnviar) onEnviar()
                true
            } else false
        }
    ) {
        // Present in both modes, but backFocus is attached only in success mode, which is the mode
        // where the LaunchedEffect requests it.
        AppTextButton(
            onClick  = onBack,
            modifier = if (state.exito) Modifier.focusRequester(backFocus) else Modifier,
            enabled  = !state.isSubmitting,
        ) { AppText("Volver") }

        // The icon tile follows the mode: an email icon after sending, a lock before.
        AppSurface(
            modifier      = Modifier.size(Dimens.stateIconSize),
            shape         = AppTheme.shapes.medium,
            color         = cs.primaryContainer,
            contentColor  = cs.onPrimaryContainer,
        ) {
            Box(contentAlignment = Alignment.Center) {
                // A null contentDescription marks the icon as decorative for accessibility
                // services.
                AppIcon(
                    icon = if (state.exito) AppIcons.Email else AppIcons.Lock,
                    contentDescription = null,
                )
            }
        }

        if (state.exito) {
            // A polite live region lets accessibility services announce the confirmation when it
            // appears, without interrupting current speech.
            Column(
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            ) {
                AppText(
                    text = "Correo enviado",
                    style = AppTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                AppText(
                    text = "Si el correo está registrado, recibirás un enlace para restablecer tu contraseña en:",
                    color = cs.onSurfaceVariant,
                )
                // Echoes the address held in state, so the user sees where the link was sent.
                AppText(
                    text = state.email,
                    fontWeight = FontWeight.SemiBold,
                    color = cs.primary,
                )
                AppText(
                    text = "Revisa también tu carpeta de spam.",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        } else {
            AppText(
                text = "¿Olvidaste tu contraseña?",
                style = AppTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )

            AppText(
                text = "Ingresa el correo con el que te registraste y te enviaremos un enlace para restablecerla.",
                color = cs.onSurfaceVariant,
            )

            // supportingText and isError both come from errorMessage, so a null message hides the
            // text and clears the error styling together. The IME Done action repeats the same
            // guard as the Enter shortcut and the button.
            AppTextField(
                value = state.email,
                onValueChange = onEmailChange,
                label = "Correo electrónico",
                leadingIcon = { AppIcon(icon = AppIcons.Email, contentDescription = null) },
                supportingText = state.errorMessage,
                isError = state.errorMessage != null,
                enabled = !state.isSubmitting,
                modifier = Modifier.fillMaxWidth()
                    .focusRequester(emailFocus)
                    .onFocusChanged { emailFocused = it.isFocused },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = { if (state.puedeEnviar && !state.isSubmitting) onEnviar() },
                ),
            )

            // The buttons sit at the end of the row, with Cancelar before Enviar enlace.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                AppTextButton(
                    onClick = onBack,
                    enabled = !state.isSubmitting,
                ) { AppText("Cancelar") }

                Spacer(Modifier.width(Dimens.spaceMedium))

                // Enabled only when puedeEnviar is true and no submission is running, the same
                // condition the keyboard shortcuts check.
                AppButton(
                    onClick = onEnviar,
                    enabled = state.puedeEnviar && !state.isSubmitting,
                ) {
                    // While submitting, a small spinner is drawn before the label in the button's
                    // content colour. The label stays visible.
                    if (state.isSubmitting) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(Dimens.smallIconSize),
                            color = cs.onPrimary,
                            strokeWidth = Dimens.progressStroke,
                        )
                        Spacer(Modifier.width(Dimens.spaceMedium))
                    }
                    AppText("Enviar enlace")
                }
            }
        }
    }
}

// ── Previews ──────────────────────────────────────────────────────────────────

@Preview(name = "Recuperar contraseña", widthDp = 1280, heightDp = 800)
@Composable
private fun ForgotPasswordPreview() = TiendaAppSaaSTheme {
    // Renders the form with the state's default values and no-op callbacks.
    ForgotPasswordContent(
        state = ForgotPasswordUiState(),
        onEmailChange = {},
        onEnviar = {},
        onBack = {},
        onHelpClick = {},
    )
}

@Preview(name = "Enlace enviado", widthDp = 760, heightDp = 680)
@Composable
private fun ForgotPasswordSuccessPreview() = TiendaAppSaaSTheme {
    // Setting exito to true with a sample address renders the confirmation view instead of the
    // form.
    ForgotPasswordContent(
        state = ForgotPasswordUiState(
            email = "usuario@tienda.example",
            exito = true,
        ),
        onEmailChange = {},
        onEnviar = {},
        onBack = {},
        onHelpClick = {},
    )
}
