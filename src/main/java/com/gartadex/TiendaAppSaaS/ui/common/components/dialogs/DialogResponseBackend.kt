/*
 * Shows a modal dialog with a title, a scrollable message and one confirm button, driven by a
 * DialogResponseBackendState whose visible flag decides whether anything renders. The state can
 * come from either of two parameter pairs: the first non-null state is used, and onClose replaces
 * onDismiss when it is given. Confirming runs the state's optional onAction and then the dismiss
 * callback. The button and the Enter key confirm, while Escape and the dialog's own dismiss
 * request only dismiss. The button takes focus once, when the dialog content first enters
 * composition.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

@Composable
fun DialogResponseBackend(
    state: DialogResponseBackendState? = null,
    onDismiss: () -> Unit = {},
    dialogState: DialogResponseBackendState? = null, onClose: (() -> Unit)? = null,
) {
    // When both state and dialogState are null, nothing is drawn; state wins when both are given.
    val state = state ?: dialogState ?: return
    // A non-null onClose takes over from onDismiss, so callers using the dialogState/onClose pair
    // still get their callback.
    val onDismiss = onClose ?: onDismiss
    if (!state.visible) return

    val colorScheme = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    val buttonFocus = remember { FocusRequester() }

    // Keyed on state and onDismiss, so the lambda is rebuilt when either changes. onAction runs
    // before the dialog is dismissed.
    val confirm = remember(state, onDismiss) {
        {
            state.onAction?.invoke()
            onDismiss()
        }
    }

    // onPreviewKeyEvent se dispara antes que los hijos del AppDialog:
    // ESC cierra y Enter confirma sin importar qué elemento tenga el foco
    val onKey = remember(onDismiss, confirm) {
        { event: KeyEvent ->
            when (event.key) {
                Key.Escape -> {
                    // Key down and key up are both consumed, but the action fires only on KeyUp,
                    // so one press triggers it once. Consuming the events here keeps them from
                    // reaching the focused button.
                    if (event.type == KeyEventType.KeyUp) onDismiss()
                    true
                }
                // Main Enter and numeric-keypad Enter take the same confirm path.
                Key.Enter, Key.NumPadEnter -> {
                    if (event.type == KeyEventType.KeyUp) confirm()
                    true
                }
                else -> false
            }
        }
    }

    AppDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.onPreviewKeyEvent(onKey),
        content = {
            Column {
                // weight(1f, fill = false) lets this block shrink and scroll when the message is
                // long, so the divider and button row stay visible. A short message does not
                // stretch the block.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState())
                        .padding(Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
                ) {
                    // The heading semantics let accessibility services announce the title as a
                    // heading.
                    Text(
                        text = state.title,
                        modifier = Modifier.semantics { heading() },
                        style = typography.titleLarge
                    )

                    Text(
                        text = state.message,
                        style = typography.bodyMedium,
                        color = colorScheme.onSurfaceVariant
                    )
                }

                AppDivider()

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(Dimens.spaceExtraLarge),
                    horizontalArrangement = Arrangement.End
                ) {
                    AppButton(
                        onClick = confirm,
                        modifier = Modifier.focusRequester(buttonFocus)
                    ) {
                        Text(state.buttonText)
                    }
                }
            }

            LaunchedEffect(Unit) {
                // LaunchedEffect(Unit) runs once per entry into composition, so focus moves to the
                // button when the dialog appears, not on every recomposition.
                buttonFocus.requestFocus()
            }
        }
    )
}

@Preview
@Composable
private fun DialogResponseBackendPreviewTema() {
    TiendaAppSaaSTheme {
        // Both onAction and onDismiss set this flag to false, so confirming or dismissing hides
        // the preview dialog.
        var visible by remember { mutableStateOf(true) }

        DialogResponseBackend(
            state = DialogResponseBackendState(
                visible = visible,
                title = "Aceptar",
                message = "El servidor no esta disponibles en estos momentos o voamos a reparar el tema.",
                buttonText = "De acuerdo",
                onAction = { visible = false }
            ),
            onDismiss = { visible = false }
        )
    }
}
