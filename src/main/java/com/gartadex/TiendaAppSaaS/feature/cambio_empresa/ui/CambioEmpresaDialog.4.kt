package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

@Composable
private fun PasoContrasena(
    state: CambioEmpresaUiState,
    onContrasena: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Throws IllegalStateException if this step is composed while empresaContrasena is null, so
    // the caller must set it before showing the step.
    val empresa = checkNotNull(state.empresaContrasena)
    val enviando = state.enviandoContrasena
    val focus = remember { FocusRequester() }
    // Starts masked. It survives recomposition but resets to hidden whenever the step leaves
    // composition.
    val visible = remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once when the step enters composition and focuses the password
    // field; recompositions do not steal focus back.
    LaunchedEffect(Unit) { focus.requestFocus() }

    Column(
        modifier = Modifier
            .padding(Dimens.dialogContentPadding)
            // Enter confirma el cambio y Esc cancela, ambos en el key UP y salvo
            // mientras se envía; las dos teclas se consumen siempre.
            .onPreviewKeyEvent { event ->
                when (event.key) {
                    Key.Escape -> {
                        if (!enviando && event.type == KeyEventType.KeyUp) onCancelar()
                        true
                    }
                    Key.Enter, Key.NumPadEnter -> {
                        // Handling Enter in the preview pass and returning true for KeyDown as
                        // well means the focused password field never receives it. Acting only on
                        // KeyUp, which auto-repeat does not send, gives one confirmation per
                        // press.
                        if (!enviando && event.type == KeyEventType.KeyUp) onConfirmar()
                        true
                    }
                    else -> false
                }
            },
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Every control is disabled while enviando, so the password cannot change and neither
            // cancel nor a second confirm fires during a submission; the key handler applies the
            // same rule.
            AppIconButton(onClick = onCancelar, enabled = !enviando) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
            }
            // weight(1f) gives the name the width left after the back button, so a long name is
            // cut with an ellipsis on one line.
            Column(Modifier.weight(1f)) {
                AppText(
                    empresa.nombre,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ty.titleMedium,
                )
                AppText(
                    "Primera vez en esta empresa desde este equipo",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }
        }

        // Aviso opcional sobre la contraseña.
        state.avisoContrasena?.let { aviso ->
            AppText(
                aviso,
                color = cs.onSurfaceVariant,
                style = ty.bodyMedium,
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(
                "Correo",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall,
            )
            AppText(
                state.correo,
                fontWeight = FontWeight.SemiBold,
                style = ty.bodyMedium,
            )
        }

        AppTextField(
            value = state.contrasena,
            onValueChange = onContrasena,
            label = "Contraseña",
            placeholder = "Escribe tu contraseña",
            modifier = Modifier.fillMaxWidth().focusRequester(focus),
            error = state.errorContrasena,
            isError = state.errorContrasena != null,
            visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            enabled = !enviando,
            leadingIcon = {
                Icon(Icons.Filled.Lock, contentDescription = null)
            },
            trailingIcon = {
                AppIconButton(
                    onClick = { visible.value = !visible.value },
                    enabled = !enviando,
                ) {
                    Icon(
                        if (visible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (visible.value) "Ocultar contraseña" else "Mostrar contraseña",
                    )
                }
            },
        )

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(onClick = onCancelar, enabled = !enviando) {
                AppText("Cancelar")
            }
            Spacer(Modifier.width(Dimens.spaceMedium))
            // While sending, a spinner replaces the label inside the same disabled button.
            AppButton(onClick = onConfirmar, enabled = !enviando) {
                if (enviando) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = cs.onSurfaceVariant,
                    )
                } else {
                    AppText("Confirmar cambio")
                }
            }
        }
    }
}
