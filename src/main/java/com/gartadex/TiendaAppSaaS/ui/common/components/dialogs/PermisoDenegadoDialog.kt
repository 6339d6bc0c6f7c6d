/*
 * Shows a centered, closable notice telling the user that an action is blocked by their account
 * permissions: a lock icon on an error-colored circle, a title, a note, a message and one confirm
 * button. The dialog holds no visibility state of its own. The caller passes visible and must set
 * it to false from onDismiss to close it.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Diálogo de aviso cuando el usuario no tiene un permiso requerido para una acción.
 *
 * Los textos se parametrizan; por defecto están redactados para cualquier
 * permiso restringido en el sistema.
 */
@Composable
fun PermisoDenegadoDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    titulo: String = "Acción no permitida",
    mensaje: String = "Comunícate con el administrador de la empresa para solicitar acceso o " +
        "para que pueda realizar esta acción por ti.",
    nota: String = "El acceso a esta función está limitado por los permisos asignados a tu cuenta."
) {
    // When hidden, nothing is composed at all, AppDialog included, so toggling visible is the only
    // way to show or remove the dialog.
    if (!visible) return

    // Read once so the icon circle, its tint and all the texts take their colors from the same
    // scheme.
    val colorScheme = AppTheme.colorScheme

    // The same onDismiss is passed as the dismiss request and as the button action, so the caller
    // handles both paths in one place. The width is capped at 400.dp.
    AppDialog(
        onDismissRequest = onDismiss,
        maxWidth = 400.dp
    ) {
        // spacedBy puts Dimens.spaceMedium between each pair of children, and every child is
        // centered horizontally.
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Ícono de candado en contenedor de error.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(colorScheme.errorContainer),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription gives the icon no accessibility label; the title text
                // carries the meaning.
                AppIcon(
                    icon = AppIcons.lock,
                    contentDescription = null,
                    tint = colorScheme.onErrorContainer
                )
            }

            AppText(
                text = titulo,
                style = AppTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = colorScheme.onSurface,
                textAlign = TextAlign.Center
            )

            // The note is shown above the message, even though mensaje comes first among the
            // parameters.
            AppText(
                text = nota,
                style = AppTheme.typography.bodySmall,
                color = colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )

            AppText(
                text = mensaje,
                style = AppTheme.typography.bodyMedium,
                color = colorScheme.onSurface,
                textAlign = TextAlign.Center
            )

            // Pressing the button only calls onDismiss; the dialog stays on screen until the
            // caller sets visible to false.
            AppButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The button label is fixed and cannot be changed through the parameters.
                AppText(text = "Entendido")
            }
        }
    }
}

// ----------------------------------------------------------------------------
// PREVIEW
// ----------------------------------------------------------------------------

@Preview
@Composable
private fun PermisoDenegadoDialogPreview() {
    // The theme wrapper supplies the AppTheme values the dialog reads. visible = true is needed
    // here, or the preview would render nothing.
    TiendaAppSaaSTheme {
        PermisoDenegadoDialog(
            visible = true,
            onDismiss = {}
        )
    }
}
