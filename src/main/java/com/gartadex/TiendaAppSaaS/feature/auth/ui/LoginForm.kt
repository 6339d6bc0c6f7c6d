/*
 * Draws a login screen with Compose: an email field with domain suggestion chips, a password field
 * with a show/hide toggle, a "remember" row, a submit button and optional notices, all placed
 * inside LoginLayout. The form is driven by a LoginUiState passed in, and every edit leaves
 * through a callback. Focus, password visibility and whether the suggestions are open are the only
 * state kept locally. Focus starts on the email field and jumps to the first field flagged with an
 * error. Tab moves between the two fields, and Enter or Done submits only while the form is
 * enabled. The three previews show the split, narrow and dark variants.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.session.SesionFinalizada
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayType
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSuggestionChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/**
 * Reads everything from state and changes nothing itself, so the caller must feed the callbacks'
 * values back into state for the fields to change. motivo and actualizacion are optional; when
 * either is null, its notice or update content is not shown.
 */
@Composable
fun LoginForm(
    state: LoginUiState,
    onEmail: (String)->Unit,
    onPassword: (String)->Unit,
    onRemember: (Boolean)->Unit,
    onLogin: () -> Unit,
    motivo: SesionFinalizada.Motivo? = null,
    onForgotPasswordClick: () -> Unit = {},
    onHelpClick: () -> Unit = {},
    actualizacion: ActualizacionLogin? = null
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Both requesters are remembered so the same instances survive recomposition; the effects, the
    // key handlers and the email field's chips all target these exact objects.
    val emailFocusRequester = remember { FocusRequester() }
    val passwordFocusRequester = remember { FocusRequester() }
    // These two flags are kept only so the Enter handler below can tell whether a login field
    // currently holds focus.
    var emailFocused by remember { mutableStateOf(false) }
    var passwordFocused by remember { mutableStateOf(false) }
    var passwordVisible by remember { mutableStateOf(false) }
    val rememberPasswordInteraction = remember { MutableInteractionSource() }
    // A single switch for every control. For example, isSubmitting = true or isLoginExitoso = true
    // disables the fields, the toggle, the buttons and Enter submission, which prevents a second
    // submit while one is pending or after success.
    val formEnabled = !state.isSubmitting && !state.isLoginExitoso

    // The Unit key makes this run once, when the form first enters composition, so a recomposition
    // never steals focus back to email.
    LaunchedEffect(Unit) {
        emailFocusRequester.requestFocus()
    }

    // Runs again whenever either error flag changes. If both are true, email takes priority. When
    // the flags clear, nothing happens and focus stays where it is.
    LaunchedEffect(state.emailError, state.passwordError) {
        if (state.emailError) {
            emailFocusRequester.requestFocus()
        } else if (state.passwordError) {
            passwordFocusRequester.requestFocus()
        }
    }

    // Attached to the layout around all fields, so it sees key events before the text fields do.
    // Both KeyDown and KeyUp of Enter are consumed while a login field is focused, but onLogin
    // runs only on KeyUp, so one press submits once.
    val submitOnEnter = Modifier.onPreviewKeyEvent { keyEvent ->
        val isEnter = keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter
        // Enter pressed while some other control has focus, such as a button, is not consumed and
        // reaches that control normally.
        val isLoginFormFocused = emailFocused || passwordFocused
        if (isEnter && isLoginFormFocused) {
            // When the form is disabled, Enter is still consumed but does nothing, so it cannot
            // reach the fields either.
            if (keyEvent.type == KeyEventType.KeyUp && formEnabled) {
                onLogin()
            }
            true
        } else {
            false
        }
    }

    // LoginLayout passes isSplitLayout to this content. The brand title is added only in the
    // narrow layout, where there is presumably no separate side panel to carry it.
    LoginLayout(
        onHelpClick = onHelpClick,
        enabled = formEnabled,
        actualizacion = actualizacion,
        modifier = submitOnEnter
    ) { isSplitLayout ->
        if (!isSplitLayout) {
            AppText(
                text = "MiTienda",
                color = cs.primary,
                style = ty.titleMedium
            )
        }

        AppText(
            text = "Ingresa a tu cuenta",
            style = ty.headlineSmall
        )

        LoginModeSelector()

        // The session-ended notice and the state message are independent, so both can be shown at
        // once, one above the other.
        motivo?.let { motive ->
            AuthNotice(
                title = "Sesión finalizada",
                message = motivoSesionFinalizada(motive.codigo, motive.mensaje)
            )
        }

        state.mensaje?.let { message ->
            AuthNotice(
                title = message.title,
                message = message.text
            )
        }

        // A Tab KeyDown is consumed and moves focus to the password field, replacing the default
        // traversal. Modifiers are not checked, so Shift+Tab also goes forward.
        LoginEmailField(
            email = state.email,
            onEmail = onEmail,
            focusRequester = emailFocusRequester,
            onImeNext = { passwordFocusRequester.requestFocus() },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { emailFocused = it.isFocused }
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.key == Key.Tab && keyEvent.type == KeyEventType.KeyDown) {
                        // Returning true stops the Tab from also moving focus through the normal
                        // focus order.
                        passwordFocusRequester.requestFocus()
                        true
                    } else {
                        false
                    }
                },
            isError = state.emailError,
            enabled = formEnabled
        )

        // The password field handles Tab the same way but wraps back to email, so Tab alternates
        // between the two fields. onDone checks formEnabled itself because the keyboard action
        // fires independently of the button's enabled flag.
        AppTextField(
            value = state.password,
            onValueChange = onPassword,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(passwordFocusRequester)
                .onFocusChanged { passwordFocused = it.isFocused }
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.key == Key.Tab && keyEvent.type == KeyEventType.KeyDown) {
                        emailFocusRequester.requestFocus()
                        true
                    } else {
                        false
                    }
                },
            label = "Contraseña",
            leadingIcon = {
                AppIcon(
                    icon = AppIcons.lock,
                    contentDescription = null
                )
            },
            trailingIcon = {
                AppIconButton(
                    onClick = { passwordVisible = !passwordVisible },
                    enabled = formEnabled
                ) {
                    // The icon and its description show the action a tap will perform, not the
                    // current state: while the text is visible, it offers "Ocultar".
                    AppIcon(
                        icon = if (passwordVisible) AppIcons.visibilityOff else AppIcons.visibility,
                        contentDescription = if (passwordVisible) {
                            "Ocultar contraseña"
                        } else {
                            "Mostrar contraseña"
                        }
                    )
                }
            },
            enabled = formEnabled,
            isError = state.passwordError,
            singleLine = true,
            visualTransformation = if (passwordVisible) {
                // Visible mode shows the raw text. Otherwise each character is masked, and only
                // the rendering changes, not the value sent to onPassword.
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    if (formEnabled) onLogin()
                }
            )
        )

        // The whole row is the toggle target, with Role.Checkbox for accessibility. indication =
        // null removes the default ripple, and the shared interaction source lets appHover react
        // to the same pointer interactions.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .appHover(formEnabled, rememberPasswordInteraction)
                .toggleable(
                    value = state.remember,
                    enabled = formEnabled,
                    role = Role.Checkbox,
                    interactionSource = rememberPasswordInteraction,
                    indication = null,
                    onValueChange = onRemember
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The whole row toggles the value, so the checkbox itself has no handler
            AppCheckbox(checked = state.remember, onCheckedChange = null, enabled = formEnabled)

            Spacer(Modifier.width(Dimens.spaceLarge))

            AppText(
                text = "Recordar contraseña",
                style = ty.bodyMedium
            )
        }

        AppButton(
            onClick = onLogin,
            modifier = Modifier.fillMaxWidth(),
            enabled = formEnabled
        ) {
            // The spinner appears only while submitting. Since formEnabled is false then, the
            // button shows the spinner while it is disabled.
            if (state.isSubmitting) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(Dimens.smallIconSize),
                    color = cs.onSurfaceVariant,
                    strokeWidth = Dimens.progressStroke
                )
                Spacer(Modifier.width(Dimens.spaceLarge))
            }
            AppText("Iniciar Sesión")
        }

        // FlowRow wraps the two links onto separate lines when the width cannot hold both, keeping
        // each line centred.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                space = Dimens.spaceMedium,
                alignment = Alignment.CenterHorizontally
            )
        ) {
            AppTextButton(onClick = onForgotPasswordClick, enabled = formEnabled) {
                AppText("Olvidé mi contraseña")
            }
            // This button is always disabled and its handler does nothing, so it is display only.
            AppTextButton(onClick = {}, enabled = false) {
                AppText("Solicitar acceso")
            }
        }
    }
}

/**
 * Shows two equal-width tab surfaces with empty content, so they carry only colour and semantics:
 * the first is reported as the selected tab and the second as disabled.
 */
@Composable
private fun LoginModeSelector() {
    val cs = AppTheme.colorScheme

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.Top
    ) {
        AppSurface(
            modifier = Modifier
                .weight(1f)
                .semantics {
                    role = Role.Tab
                    selected = true
                },
            shape = AppTheme.shapes.small,
            color = cs.secondaryContainer,
            contentColor = cs.onSecondaryContainer
        ) {}

        // The content colour's 0.38 alpha dims the second tab to match its disabled semantics.
        AppSurface(
            modifier = Modifier
                .weight(1f)
                .semantics {
                    role = Role.Tab
                    disabled()
                },
            shape = AppTheme.shapes.small,
            color = cs.surfaceContainerHigh,
            contentColor = cs.onSurfaceVariant.copy(alpha = 0.38f)
        ) {}
    }
}

/**
 * The text comes from the email parameter, while a local TextFieldValue keeps the cursor and
 * selection, because the parent only stores the plain string.
 */
@Composable
private fun LoginEmailField(
    email: String,
    onEmail: (String) -> Unit,
    focusRequester: FocusRequester,
    onImeNext: () -> Unit,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    enabled: Boolean = true
) {
    val cs = AppTheme.colorScheme
    var emailFieldValue by remember {
        mutableStateOf(TextFieldValue(email))
    }
    // The text is always the parent's email, and only the selection is taken from local state, so
    // the parent stays the source of truth even when it changes the address itself.
    val shownValue = emailFieldValue.copy(text = email)
    var showSuggestions by remember { mutableStateOf(false) }

    // Used by the chips. It stores the new value with its cursor, reports the text, and returns
    // focus to the field so typing can continue after a chip is clicked.
    fun updateEmail(value: TextFieldValue) {
        emailFieldValue = value
        onEmail(value.text)
        focusRequester.requestFocus()
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start
    ) {
        // onEmail is called only when the text differs from the current email. Cursor moves and
        // selection changes stay local and trigger no parent update.
        AppTextField(
            value = shownValue,
            onValueChange = { updated ->
                emailFieldValue = updated
                if (updated.text != email) onEmail(updated.text)
            },
            modifier = modifier.focusRequester(focusRequester),
            label = "Correo",
            placeholder = "correo@empresa.com",
            leadingIcon = {
                AppIcon(
                    icon = AppIcons.email,
                    contentDescription = null
                )
            },
            trailingIcon = {
                AppIconButton(
                    onClick = { showSuggestions = !showSuggestions },
                    enabled = enabled
                ) {
                    AppIcon(
                        icon = AppIcons.alternateEmail,
                        contentDescription = if (showSuggestions) {
                            "Ocultar sugerencias"
                        } else {
                            "Mostrar sugerencias"
                        },
                        tint = if (showSuggestions) cs.primary else cs.onSurfaceVariant
                    )
                }
            },
            enabled = enabled,
            isError = isError,
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(
                onNext = { onImeNext() }
            )
        )

        // Shown only after the trailing button toggles it on, and animated in and out, so the
        // field above does not jump.
        AnimatedVisibility(visible = showSuggestions) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                // Inserts "@" at the cursor unless the address already has one
                AppSuggestionChip(
                    onClick = {
                        val current = shownValue.text
                        if (current.contains('@')) {
                            // When the address already has an "@", the chip inserts nothing and
                            // only puts focus back on the field.
                            focusRequester.requestFocus()
                        } else {
                            // The cursor is clamped because the local selection can point past the
                            // end of a shorter text received from the parent. Example: text "ana"
                            // with the cursor at 3 becomes "ana@" with the cursor at 4.
                            val cursor = shownValue.selection.start.coerceIn(0, current.length)
                            val newText = current.substring(0, cursor) + "@" + current.substring(cursor)
                            updateEmail(
                                TextFieldValue(
                                    text = newText,
                                    selection = TextRange(cursor + 1)
                                )
                            )
                        }
                    },
                    enabled = enabled,
                    label = { AppText("@") }
                )

                val domains = listOf("@gmail.com", "@hotmail.com", "@outlook.com", "@yahoo.com")
                domains.forEach { domain ->
                    AppSuggestionChip(
                        onClick = {
                            val localPart = shownValue.text.substringBefore('@')
                            val newText = "$localPart$domain"
                            updateEmail(
                                TextFieldValue(
                                    text = newText,
                                    selection = TextRange(newText.length)
                                )
                            )
                        },
                        enabled = enabled,
                        label = { AppText(domain) }
                    )
                }
            }
        }
    }
}

/**
 * Every notice uses the error-container colours, whatever its content. The polite live region lets
 * screen readers announce a notice when it appears or changes, without interrupting current
 * speech.
 */
@Composable
private fun AuthNotice(
    title: String?,
    message: String
) {
    val cs = AppTheme.colorScheme
    AppSurface(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                liveRegion = LiveRegionMode.Polite
            },
        shape = AppTheme.shapes.medium,
        color = cs.errorContainer,
        contentColor = cs.onErrorContainer
    ) {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.Start
        ) {
            // A null title leaves out the heading line, so only the message is shown.
            if (title != null) {
                AppText(
                    text = title,
                    style = AppTheme.typography.titleSmall
                )
            }
            AppText(
                text = message,
                style = AppTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * At 1280 dp wide, this preview is named for the split layout, and it shows both an error message
 * and the update information.
 */
@Preview(name = "Login dividido", widthDp = 1280, heightDp = 800)
@Composable
internal fun LoginFormPreview() {
    TiendaAppSaaSTheme {
        LoginForm(
            state = LoginUiState(
                email = "usuario@demo.example",
                password = "Clave segura",
                remember = true,
                mensaje = UiMessage("No fue posible conectar con TiendaApp SaaS.", type = OverlayType.ERROR)
            ),
            onEmail = {},
            onPassword = {},
            onRemember = {},
            onLogin = {},
            actualizacion = ActualizacionLogin(
                versionInstalada = "1.4.0",
                paginaDescargas = "https://downloads.example/#descargar"
            )
        )
    }
}

/**
 * The narrower 760 dp width, as the preview name says, shows the layout without the side panel,
 * with isSubmitting on, so the spinner shows and every control is disabled.
 */
@Preview(name = "Login estrecho", widthDp = 760, heightDp = 680)
@Composable
private fun LoginFormNarrowPreview() {
    TiendaAppSaaSTheme {
        LoginForm(
            state = LoginUiState(
                email = "usuario@demo.example",
                password = "Clave segura",
                isSubmitting = true
            ),
            onEmail = {},
            onPassword = {},
            onRemember = {},
            onLogin = {}
        )
    }
}

/**
 * Dark theme with emailError set, which also triggers the effect that moves focus to the email
 * field.
 */
@Preview(name = "Login dividido oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun LoginFormDarkPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        LoginForm(
            state = LoginUiState(
                email = "usuario@demo.example",
                password = "Clave segura",
                emailError = true,
                mensaje = UiMessage("Revisa tu acceso.", type = OverlayType.ERROR)
            ),
            onEmail = {},
            onPassword = {},
            onRemember = {},
            onLogin = {}
        )
    }
}
