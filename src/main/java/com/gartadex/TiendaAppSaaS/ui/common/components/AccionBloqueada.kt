/*
 * Shows an action the user is not allowed to use, either as a dimmed button or as a menu option.
 * Both forms send the tap to onBloqueado instead of running the action, and both carry a lock
 * icon.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

/**
 * Botón de una acción que el usuario no tiene permiso de usar; al pulsarlo
 * invoca [onBloqueado].
 */
@Composable
fun AccionBloqueadaBoton(
    texto: String,
    iconoAccion: ImageVector,
    onBloqueado: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The color scheme is read once and used for the muted container and content colors.
    val cs = MaterialTheme.colorScheme
    // The button stays enabled so the tap still reaches onBloqueado. The faded surfaceVariant
    // container, at 60% alpha, is what marks it as blocked.
    Button(
        onClick = onBloqueado,
        modifier = modifier
            .height(Dimens.buttonHeight)
            .widthIn(min = Dimens.buttonMinWidth)
            .desktopPointer(),
        shape = MaterialTheme.shapes.small,
        colors = ButtonDefaults.buttonColors(
            containerColor = cs.surfaceVariant.copy(alpha = 0.6f),
            contentColor = cs.onSurfaceVariant,
        ),
        contentPadding = PaddingValues(
            horizontal = Dimens.buttonHorizontalPadding,
            vertical = Dimens.spaceSmall,
        ),
    ) {
        // The action icon is decorative, with no description. The text carries the meaning.
        AppIcon(iconoAccion, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText(texto, style = AppTheme.typography.labelLarge)
        Spacer(Modifier.width(Dimens.spaceSmall))
        // The lock is the only element with a description, so a screen reader announces why the
        // action is blocked.
        AppIcon(AppIcons.Lock, "Bloqueado por permiso", Modifier.size(Dimens.smallIconSize))
    }
}

/**
 * This is the menu counterpart to the button. It shows the lock as a trailing icon, and the
 * tooltip explains the missing permission.
 */
fun accionBloqueadaMenuOption(
    texto: String,
    iconoAccion: ImageVector,
    onBloqueado: () -> Unit,
): AppMenuOption = AppMenuOption(
    texto,
    onBloqueado,
    icon = iconoAccion,
    trailingIcon = AppIcons.Lock,
    tooltip = "No tienes permiso para esta acci\u00f3n",
)

/**
 * The preview renders the button at 320 by 80 dp with an empty callback.
 */
@Preview(name = "Acci\u00f3n bloqueada", widthDp = 320, heightDp = 80)
@Composable
private fun AccionBloqueadaPreview() {
    TiendaAppSaaSTheme {
        AccionBloqueadaBoton(
            texto = "Anular venta",
            iconoAccion = AppIcons.Lock,
            onBloqueado = {},
        )
    }
}
