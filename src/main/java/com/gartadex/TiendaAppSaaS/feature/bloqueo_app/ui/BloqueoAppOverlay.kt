/*
 * Shows a full-screen lock over the app and collects the unlock code. The composable holds no
 * state of its own. The code, the error and the verifying flag come from the caller, and every
 * change goes back through the callbacks. It has two input modes: a masked text field, or a PIN
 * that is only displayed as dots while key events are captured by a handler on the outer box. A
 * LaunchedEffect moves focus to the right target each time the mode changes. desenfoqueBloqueo is
 * meant for the content underneath and blurs it while locked.
 */
package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Mínimo de caracteres del código para poder desbloquear. */
private const val MIN_CODIGO_OVERLAY = 6

/** Desenfoca el contenido de la app mientras está bloqueada. */
fun Modifier.desenfoqueBloqueo(bloqueado: Boolean): Modifier =
    if (bloqueado) this.blur(12.dp) else this

/**
 * Pantalla de bloqueo de la app: pide el código de la credencial (PIN o texto)
 * y permite cerrar sesión. No dibuja nada si [bloqueado] es false.
 */
@Composable
fun BloqueoAppOverlay(
    bloqueado: Boolean,
    nombre: String?,
    rol: String?,
    codigo: String,
    modoTexto: Boolean,
    error: String?,
    verificando: Boolean,
    onCodigo: (String) -> Unit,
    onAlternarModo: () -> Unit,
    onDesbloquear: () -> Unit,
    onCerrarSesion: () -> Unit,
) {
    // Returning early leaves nothing in composition. The remembered focus requesters are dropped,
    // and the next lock starts fresh and runs the focus effect again.
    if (!bloqueado) return
    val cs = AppTheme.colorScheme
    // There are two requesters because focus must go to the text field in text mode and to the
    // outer box in PIN mode. remember keeps the same instances across recompositions.
    val focoCampo = remember { FocusRequester() }
    val focoTeclado = remember { FocusRequester() }
    // Keyed on modoTexto, the effect runs when the overlay first appears and again on every mode
    // switch. It hands both requesters to enfocarCampo.
    LaunchedEffect(modoTexto) { enfocarCampo(modoTexto, focoCampo, focoTeclado) }
    // completo counts characters, not digits, so it gates both modes the same way. With
    // MIN_CODIGO_OVERLAY at 6, a 5-character code keeps Desbloquear disabled and a 6-character one
    // enables it.
    val completo = codigo.length >= MIN_CODIGO_OVERLAY

    // focusRequester is placed before focusable so it attaches to this box's focus node.
    // onPreviewKeyEvent sees keys on their way down to a focused child. In text mode the field
    // inside this box is focused, yet this handler still gets each key first, which is why it also
    // receives modoTexto and verificando.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(cs.scrim.copy(alpha = 0.55f))
            // Los toques no llegan a la app bloqueada.
            .pointerInput(Unit, ToqueSinAccion)
            .focusRequester(focoTeclado)
            .onPreviewKeyEvent(TeclaDigitos(modoTexto, verificando, codigo, onCodigo, onDesbloquear))
            .focusable(),
        contentAlignment = Alignment.Center,
    ) {
        // The card has a fixed width of 360dp regardless of window size.
        Column(
            modifier = Modifier
                .width(360.dp)
                .background(cs.surface, AppTheme.shapes.large)
                .padding(Dimens.spaceExtraLarge),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppIcon(AppIcons.lock, null, Modifier.size(40.dp), tint = cs.primary)
            AppText("App bloqueada", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // A null or blank name is skipped rather than shown as an empty line. The role below
            // follows the same rule.
            if (!nombre.isNullOrBlank()) AppText(nombre, style = AppTheme.typography.bodyMedium)
            if (!rol.isNullOrBlank()) AppText(rol, style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
            // In text mode the field is disabled while verifying. It is shown in error whenever
            // any error message exists, and it masks its characters. Its own key handler gets
            // completo and verificando, so it can decide whether a key should trigger
            // onDesbloquear.
            if (modoTexto) {
                AppTextField(
                    value = codigo,
                    onValueChange = onCodigo,
                    modifier = Modifier
                        .focusRequester(focoCampo)
                        .onPreviewKeyEvent(TeclaConfirmar(completo, verificando, onDesbloquear)),
                    label = "Código de tu credencial",
                    enabled = !verificando,
                    isError = error != null,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
            } else {
                // Modo PIN: los dígitos llegan por el teclado físico (TeclaDigitos).
                AppText(
                    if (codigo.isEmpty()) "Escribe tu PIN" else "•".repeat(codigo.length),
                    style = AppTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                    color = if (codigo.isEmpty()) cs.onSurfaceVariant else cs.onSurface,
                )
            }
            // The error message shows in both modes, below the input.
            error?.let { AppText(it, color = cs.error, style = AppTheme.typography.bodySmall, textAlign = TextAlign.Center) }
            // While verifying, a spinner replaces the button, so the button cannot start a second
            // unlock.
            if (verificando) {
                AppCircularProgressIndicator(Modifier.size(24.dp))
            } else {
                AppButton(onClick = onDesbloquear, enabled = completo, text = "Desbloquear", leadingIcon = AppIcons.lockOpen)
            }
            // Both text buttons are disabled during verification. The toggle label names the mode
            // it switches to, not the current one.
            AppTextButton(onClick = onAlternarModo, enabled = !verificando, text = if (modoTexto) "Usar PIN numérico" else "Usar código con letras")
            AppTextButton(onClick = onCerrarSesion, enabled = !verificando, text = "Cerrar sesión")
        }
    }
}
