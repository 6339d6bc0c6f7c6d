/*
 * Builds the app's Material 3 button set. AppButton picks a look from its variant and flags: it
 * hands outlined, tonal and text styles to the sibling composables, and draws filled styles itself
 * with colors from the theme's color scheme. Every style uses contenidoBoton to place an optional
 * icon and text before the caller's content. All but the text button take their fixed height,
 * minimum width and padding from Dimens through desktopButton and buttonPadding. PrimaryButton and
 * SecondaryButton are thin text wrappers, and the two previews render the default button under
 * light and dark themes.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

/**
 * Boton primario del sistema, con variantes destructiva, terciaria e inversa
 * tomadas del esquema de colores del tema.
 */
@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    destructive: Boolean = false,
    tertiary: Boolean = false,
    inverse: Boolean = false,
    text: String? = null,
    variant: AppButtonVariant = AppButtonVariant.Primary,
    leadingIcon: ImageVector? = null,
    isDestructive: Boolean = false,
    tonal: Boolean = false,
    content: @Composable RowScope.() -> Unit = {}
) {
    // Icon, text and custom content are merged once here and passed on as finished content. The
    // delegated buttons below therefore get no text or icon of their own and do not add them a
    // second time.
    val cuerpo = contenidoBoton(text, leadingIcon, content)
    // tonal = true overrides any given variant. Outlined, tonal and ghost return at once, so
    // destructive, tertiary and inverse have no effect on them; Primary and Tertiary fall through
    // to the filled buttons below.
    when (if (tonal) AppButtonVariant.Tonal else variant) {
        AppButtonVariant.SECONDARY, AppButtonVariant.Outlined -> return AppOutlinedButton(onClick, modifier, enabled, content = cuerpo)
        AppButtonVariant.Tonal -> return AppTonalButton(onClick, modifier, enabled, content = cuerpo)
        AppButtonVariant.Ghost -> return AppTextButton(onClick, modifier, enabled, content = cuerpo)
        else -> Unit
    }
    val colors = MaterialTheme.colorScheme
    val desktopModifier = modifier.desktopButton(enabled)
    val shape = MaterialTheme.shapes.small
    // Filled styles are checked in a fixed order: destructive, then tertiary, then inverse, then
    // plain primary. For example, destructive = true with inverse = true gives the error colors.
    // Either destructive flag is enough on its own.
    if (destructive || isDestructive) {
        Button(
            onClick = onClick,
            modifier = desktopModifier,
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.error,
                contentColor = colors.onError
            ),
            contentPadding = buttonPadding(),
            content = cuerpo
        )
        return
    }
    // Tertiary can be chosen by the flag or by the variant, and both lead here.
    if (tertiary || variant == AppButtonVariant.Tertiary) {
        Button(
            onClick = onClick,
            modifier = desktopModifier,
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.tertiary,
                contentColor = colors.onTertiary
            ),
            contentPadding = buttonPadding(),
            content = cuerpo
        )
        return
    }
    // Inverse swaps the primary pair, with onPrimary as container and primary as content. It also
    // sets its own disabled colors as translucent copies of that pair instead of using the Button
    // defaults.
    if (inverse) {
        Button(
            onClick = onClick,
            modifier = desktopModifier,
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.onPrimary,
                contentColor = colors.primary,
                disabledContainerColor = colors.onPrimary.copy(alpha = 0.38f),
                disabledContentColor = colors.primary.copy(alpha = 0.60f)
            ),
            contentPadding = buttonPadding(),
            content = cuerpo
        )
        return
    }
    // Reached by Primary with no flag set. Only shape, padding and size are custom here; the
    // colors come from the Button defaults.
    Button(
        onClick = onClick,
        modifier = desktopModifier,
        enabled = enabled,
        shape = shape,
        contentPadding = buttonPadding(),
        content = cuerpo
    )
}

/**
 * Boton con borde.
 */
@Composable
fun AppOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.desktopButton(enabled),
        enabled = enabled,
        shape = MaterialTheme.shapes.small,
        contentPadding = buttonPadding(),
        content = content
    )
}

/**
 * Boton de texto con altura y padding propios.
 */
@Composable
fun AppTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String? = null,
    leadingIcon: ImageVector? = null,
    content: @Composable RowScope.() -> Unit = {}
) {
    // Unlike the other buttons, this one uses its own height and horizontal padding from Dimens
    // and has no minimum width. From desktop handling it gets only the hover cursor.
    TextButton(
        onClick = onClick,
        modifier = modifier
            .height(Dimens.textButtonHeight)
            .desktopPointer(enabled),
        enabled = enabled,
        shape = MaterialTheme.shapes.small,
        contentPadding = PaddingValues(
            horizontal = Dimens.textButtonHorizontalPadding,
            vertical = Dimens.spaceSmall
        ),
        content = contenidoBoton(text, leadingIcon, content)
    )
}

/**
 * Boton tonal.
 */
@Composable
fun AppTonalButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String? = null,
    leadingIcon: ImageVector? = null,
    content: @Composable RowScope.() -> Unit = {}
) {
    FilledTonalButton(
        onClick = onClick,
        modifier = modifier.desktopButton(enabled),
        enabled = enabled,
        shape = MaterialTheme.shapes.small,
        contentPadding = buttonPadding(),
        content = contenidoBoton(text, leadingIcon, content)
    )
}

/** Variantes de [AppButton] por nombre. */
enum class AppButtonVariant { Primary, SECONDARY, Outlined, Tonal, Ghost, Tertiary }

// Icono y texto opcionales delante del contenido propio del boton.
private fun contenidoBoton(
    text: String?,
    leadingIcon: ImageVector?,
    content: @Composable RowScope.() -> Unit
): @Composable RowScope.() -> Unit = {
    if (leadingIcon != null) {
        // contentDescription is null, so accessibility services skip the icon and read only the
        // text or content.
        Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(18.dp))
        // The spacer appears only when both an icon and text are given. With no icon, no text and
        // empty content, the row is left empty.
        if (text != null) Spacer(Modifier.width(Dimens.spaceSmall))
    }
    if (text != null) Text(text)
    content()
}

/**
 * Shared by the filled, outlined and tonal buttons so they keep the same inner spacing; the text
 * button sets its own.
 */
private fun buttonPadding() = PaddingValues(
    horizontal = Dimens.buttonHorizontalPadding,
    vertical = Dimens.spaceSmall
)

// Altura fija, ancho minimo y cursor de mano en escritorio.
private fun Modifier.desktopButton(enabled: Boolean): Modifier {
    // Height is fixed while width has only a lower bound, so a wider label can grow the button
    // sideways but not taller.
    return height(Dimens.buttonHeight)
        .widthIn(min = Dimens.buttonMinWidth)
        .desktopPointer(enabled)
}

fun Modifier.desktopPointer(enabled: Boolean = true): Modifier {
    // A disabled button keeps the default cursor, so hovering does not suggest it can be clicked.
    val icon = if (enabled) PointerIcon.Hand else PointerIcon.Default
    return pointerHoverIcon(icon)
}

@Preview
@Composable
private fun AppButtonLightPreview() {
    // Uses no text or icon, only custom content, so this shows the plain primary path under the
    // light theme.
    TiendaAppSaaSTheme(themeMode = ThemeMode.LIGHT) {
        AppButton(onClick = {}) {
            Text("Cobrar")
        }
    }
}

@Preview
@Composable
private fun AppButtonDarkPreview() {
    // Same button as the light preview, to check that the primary colors also work in the dark
    // scheme.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        AppButton(onClick = {}) {
            Text("Cobrar")
        }
    }
}

/** Botón principal con texto. */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // The label goes in as custom content through AppText rather than the text parameter, so
    // contenidoBoton's own Text is not used.
    AppButton(onClick = onClick, modifier = modifier, enabled = enabled) { AppText(text) }
}

/** Botón secundario (contorno) con texto. */
@Composable
fun SecondaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Calls the outlined button directly, skipping AppButton's variant and flag handling.
    AppOutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) { AppText(text) }
}
