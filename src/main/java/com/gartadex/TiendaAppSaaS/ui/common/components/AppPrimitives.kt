/*
 * Thin wrappers over Material3 controls that fill in colors, shapes and sizes from AppTheme and
 * Dimens. Many of them accept several alias parameters for the same setting. Each wrapper resolves
 * these with an ordered fallback: the elvis operator for nullable values, and the private
 * takeOrElse chain for colors, where Color.Unspecified means not set. The resolved values go
 * straight to the Material3 component, so none of these functions hold state. Higher-level pieces
 * here, such as buttons, chips, badges and key-value rows, are built from the same wrappers, and
 * AppPrimitives exposes theme values under extra names.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Typography
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Primitivas del sistema de diseño: envoltorios finos sobre Material3 con los valores del tema.
 * Los nombres alternos de parámetros (texto/estilo, icono/vector, ...) son los que usan las pantallas.
 */

@Composable
fun AppText(
    text: String = "",
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    style: TextStyle = LocalTextStyle.current,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    minLines: Int = 1,
    autoSize: TextAutoSize? = null,
    monospace: Boolean = false,
    variant: AppTextVariant? = null,
    // Alias usados por algunas pantallas
    texto: String? = null,
    estilo: TextStyle? = null,
    typography: TextStyle? = null,
    textStyle: TextStyle? = null,
    weight: FontWeight? = null,
    align: TextAlign? = null,
    textColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
) {
    // The first non-null style alias wins, in the order estilo, typography, textStyle, variant,
    // then style. Because style defaults to LocalTextStyle.current, text with no alias inherits
    // the ambient style. Explicit fontSize, fontWeight and color still override the chosen style
    // inside Text.
    val base = estilo ?: typography ?: textStyle ?: variant?.style() ?: style
    // Color is the first specified of color, textColor and contentColor; if all are Unspecified,
    // Text falls back to the style's color and then to the ambient content color. monospace only
    // applies when fontFamily is null, so fontFamily = Serif with monospace = true stays Serif.
    Text(
        text = texto ?: text,
        modifier = modifier,
        color = color.takeOrElse(textColor).takeOrElse(contentColor),
        fontWeight = fontWeight ?: weight,
        textAlign = textAlign ?: align,
        maxLines = maxLines,
        minLines = minLines,
        overflow = overflow,
        fontSize = fontSize,
        fontFamily = fontFamily ?: if (monospace) FontFamily.Monospace else null,
        letterSpacing = letterSpacing,
        autoSize = autoSize,
        style = base,
    )
}

/**
 * Returns this color unless it is Color.Unspecified. Chained calls keep the leftmost specified
 * color: Unspecified.takeOrElse(Red).takeOrElse(Blue) gives Red.
 */
private fun Color.takeOrElse(other: Color): Color = if (this != Color.Unspecified) this else other

/** Variantes tipográficas con nombre (atajo de estilo para AppText). */
enum class AppTextVariant { Body, Caption, TitleMedium }

/** Alias de [AppTextVariant] con el que también la nombran algunas pantallas. */
typealias TextVariant = AppTextVariant

/**
 * Maps each variant to one slot of the theme typography. It is composable so that it can read
 * AppTheme.typography, which AppPrimitives also reads only inside composable getters.
 */
@Composable
private fun AppTextVariant.style(): TextStyle = when (this) {
    AppTextVariant.Body -> AppTheme.typography.bodyMedium
    AppTextVariant.Caption -> AppTheme.typography.labelSmall
    AppTextVariant.TitleMedium -> AppTheme.typography.titleMedium
}

@Composable
fun AppIcon(
    imageVector: ImageVector? = null,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    size: Dp = Dp.Unspecified,
    // Alias usados por algunas pantallas
    icon: ImageVector? = null,
    icono: ImageVector? = null,
    vector: ImageVector? = null,
    resId: ImageVector? = null,
    appIcon: ImageVector? = null,
    vectorIcon: ImageVector? = null,
    descriptor: ImageVector? = null,
    description: String? = null,
    iconOnlyDesc: String? = null,
    color: Color = Color.Unspecified,
    tinted: Color = Color.Unspecified,
) {
    // The first non-null vector alias is used. When every alias is null the function returns
    // before emitting anything, so nothing is drawn and no space is taken.
    val vectorFinal = imageVector ?: icon ?: icono ?: vector ?: resId ?: appIcon ?: vectorIcon ?: descriptor ?: return
    // Tint is the first specified of tint, color and tinted, else LocalContentColor, so an
    // untinted icon inside a button follows the button's content color.
    val tintFinal = tint.takeOrElse(color).takeOrElse(tinted).takeOrElse(LocalContentColor.current)
    Icon(
        imageVector = vectorFinal,
        contentDescription = contentDescription ?: description ?: iconOnlyDesc,
        modifier = if (size != Dp.Unspecified) modifier.size(size) else modifier,
        tint = tintFinal,
    )
}

@Composable
fun AppIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    contentDescription: String? = null,
    tint: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    containerColor: Color = Color.Transparent,
    size: Dp = Dp.Unspecified,
    iconSize: Dp = Dp.Unspecified,
    shape: Shape = IconButtonDefaults.standardShape,
    borderColor: Color = Color.Unspecified,
    // Alias usados por algunas pantallas
    imageVector: ImageVector? = null,
    minTouchTarget: Dp = Dp.Unspecified,
    accessibilityLabel: String? = null,
    iconSemanticsLabel: String? = null,
    iconContent: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    // An explicit size beats minTouchTarget, and with both unspecified the IconButton keeps its
    // own default size. For example, size = Unspecified with minTouchTarget = 48.dp makes the
    // button 48dp.
    val tamano = if (size != Dp.Unspecified) size else minTouchTarget
    // The border is added only when borderColor is set; it is 1dp wide and uses the button's shape
    // so the corners match.
    val borde = if (borderColor != Color.Unspecified) Modifier.border(1.dp, borderColor, shape) else Modifier
    // The size modifier comes before the border in the chain, so the border is drawn on the sized
    // bounds.
    IconButton(
        onClick = onClick,
        modifier = (if (tamano != Dp.Unspecified) modifier.size(tamano) else modifier).then(borde),
        enabled = enabled,
        shape = shape,
        colors = IconButtonDefaults.iconButtonColors(
            containerColor = containerColor,
            contentColor = contentColor.takeOrElse(LocalContentColor.current),
        ),
    ) {
        // Custom content, content first and then iconContent, replaces the default icon entirely,
        // so tint, iconSize and the description aliases then go unused.
        val contenido = content ?: iconContent
        if (contenido != null) {
            contenido()
        } else {
            // tint is passed through unresolved: when it is Unspecified, AppIcon falls back to
            // LocalContentColor, which the IconButton colors set to contentColor or the ambient
            // color. If both icon and imageVector are null, the button has no visible content.
            AppIcon(
                imageVector = icon ?: imageVector,
                contentDescription = contentDescription ?: accessibilityLabel ?: iconSemanticsLabel,
                modifier = if (iconSize != Dp.Unspecified) Modifier.size(iconSize) else Modifier,
                tint = tint,
            )
        }
    }
}

@Composable
fun AppSurface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    color: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    tonalElevation: Dp = 0.dp,
    shadowElevation: Dp = 0.dp,
    border: BorderStroke? = null,
    onClick: (() -> Unit)? = null,
    // Alias usados por algunas pantallas
    backgroundColor: Color = Color.Unspecified,
    containerColor: Color = Color.Unspecified,
    borderWidth: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    // The background is the first specified of color, backgroundColor and containerColor, else the
    // theme surface color.
    val fondo = color.takeOrElse(backgroundColor).takeOrElse(containerColor).takeOrElse(AppTheme.colorScheme.surface)
    // When no content color is given, Material3 contentColorFor picks the color paired with the
    // background, so text on the surface stays readable.
    val contenido = contentColor.takeOrElse(androidx.compose.material3.contentColorFor(fondo))
    // An explicit border wins. Otherwise a positive borderWidth draws a stroke of that width in
    // outlineVariant, and a width of 0dp or less draws none.
    val border = border ?: if (borderWidth > 0.dp) BorderStroke(borderWidth, AppTheme.colorScheme.outlineVariant) else null
    // Two overloads are needed because only the Surface that takes a non-null onClick is
    // clickable, with its own ripple and click semantics.
    if (onClick != null) {
        Surface(onClick, modifier, shape = shape, color = fondo, contentColor = contenido,
            tonalElevation = tonalElevation, shadowElevation = shadowElevation, border = border, content = content)
    } else {
        Surface(modifier, shape = shape, color = fondo, contentColor = contenido,
            tonalElevation = tonalElevation, shadowElevation = shadowElevation, border = border, content = content)
    }
}

@Composable
fun AppCircularProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colorScheme.primary,
    strokeWidth: Dp = Dimens.progressStroke,
) {
    // The defaults give every spinner the theme primary color and the same Dimens.progressStroke
    // width.
    CircularProgressIndicator(modifier = modifier, color = color, strokeWidth = strokeWidth)
}

@Composable
fun AppLinearProgressIndicator(
    modifier: Modifier = Modifier,
    progress: (() -> Float)? = null,
) {
    // A progress lambda gives a determinate bar filled to the returned fraction (0.25f fills a
    // quarter); null gives the indeterminate animation.
    if (progress != null) {
        LinearProgressIndicator(progress = progress, modifier = modifier, color = AppTheme.colorScheme.primary)
    } else {
        LinearProgressIndicator(modifier = modifier, color = AppTheme.colorScheme.primary)
    }
}

@Composable
fun AppFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    FilterChip(selected = selected, onClick = onClick, label = label, modifier = modifier, enabled = enabled)
}

@Composable
fun AppSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // As in Material3, a null onCheckedChange makes the switch display-only.
    Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = modifier, enabled = enabled)
}

@Composable
fun AppCheckbox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Checkbox(checked = checked, onCheckedChange = onCheckedChange, modifier = modifier, enabled = enabled)
}

@Composable
fun AppRadioButton(
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    habilitado: Boolean = enabled,
) {
    // habilitado defaults to enabled, so either name works; when both are passed, habilitado
    // decides.
    RadioButton(selected = selected, onClick = onClick, modifier = modifier, enabled = habilitado)
}

@Composable
fun AppSlider(
    value: Float = 0f,
    onValueChange: (Float) -> Unit = {},
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    // Alias usados por algunas pantallas
    valor: Float? = null,
    onCambio: ((Float) -> Unit)? = null,
    rango: ClosedFloatingPointRange<Float>? = null,
) {
    // Each alias, when non-null, overrides its counterpart: valor over value, onCambio over
    // onValueChange, rango over valueRange.
    Slider(
        value = valor ?: value,
        onValueChange = onCambio ?: onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = rango ?: valueRange,
    )
}

/** Variantes de [AppCard]. */
enum class AppCardVariant { Filled, Outlined }

@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    shape: Shape = AppTheme.shapes.medium,
    containerColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    border: BorderStroke? = null,
    variant: AppCardVariant = AppCardVariant.Filled,
    color: Color = Color.Unspecified,
    simpleColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    // The container color is containerColor, then color, then surfaceContainerLow, and the content
    // color defaults to the Material3 pair of that background.
    val fondo = containerColor.takeOrElse(color).takeOrElse(AppTheme.colorScheme.surfaceContainerLow)
    val colors = CardDefaults.cardColors(
        containerColor = fondo,
        contentColor = contentColor.takeOrElse(androidx.compose.material3.contentColorFor(fondo)),
    )
    // simpleColor removes the shadow by forcing 0dp elevation; otherwise the Material3 card
    // default elevation applies.
    val elevation = if (simpleColor) CardDefaults.cardElevation(0.dp) else CardDefaults.cardElevation()
    // A click handler takes precedence over the variant, so a clickable card is always the filled
    // Card. The outlined branch passes shape and border, falling back to the standard outlined
    // border.
    when {
        onClick != null -> Card(onClick, modifier, shape = shape, colors = colors, elevation = elevation, border = border) { content() }
        variant == AppCardVariant.Outlined -> OutlinedCard(modifier, shape = shape, border = border ?: CardDefaults.outlinedCardBorder()) { content() }
        else -> Card(modifier, shape = shape, colors = colors, elevation = elevation, border = border) { content() }
    }
}

@Composable
fun AppSelectableCard(
    selected: Boolean,
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    outlined: Boolean = true,
    onSelect: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // When onSelect is given it replaces onClick. The whole card is the click target, and enabled
    // = false stops clicks.
    Surface(
        onClick = onSelect ?: onClick,
        modifier = modifier,
        enabled = enabled,
        shape = AppTheme.shapes.medium,
        color = if (selected) cs.primaryContainer else cs.surface,
        contentColor = if (selected) cs.onPrimaryContainer else cs.onSurface,
        border = when {
            // Selection wins over outlined: a selected card gets a 2dp primary border with primary
            // container colors, and an unselected one gets a 1dp outlineVariant border when
            // outlined, or no border.
            selected -> BorderStroke(2.dp, cs.primary)
            outlined -> BorderStroke(1.dp, cs.outlineVariant)
            else -> null
        },
        content = content,
    )
}

@Composable
fun AppSuggestionChip(
    onClick: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    SuggestionChip(onClick = onClick, label = label, modifier = modifier, enabled = enabled)
}

@Composable
fun AppChip(
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    active: Boolean = selected,
    onClick: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    compact: Boolean = false,
    small: Boolean = compact,
    containerColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    border: BorderStroke? = null,
    leadingIcon: ImageVector? = null,
) {
    val cs = AppTheme.colorScheme
    // active defaults to selected and switches to the secondary container colors; an explicit
    // containerColor or contentColor overrides either state.
    val fondo = containerColor.takeOrElse(if (active) cs.secondaryContainer else cs.surfaceContainerHigh)
    val texto = contentColor.takeOrElse(if (active) cs.onSecondaryContainer else cs.onSurfaceVariant)
    val forma = AppTheme.shapes.small
    // The order matters. clip comes first so the click ripple stays inside the small shape, then
    // the background and the optional border, then clickable, and padding last so the padded area
    // is part of the touch target. small narrows the padding from spaceMedium by 6dp to spaceSmall
    // by 2dp.
    val base = modifier.clip(forma).background(fondo, forma)
        .then(if (border != null) Modifier.border(border, forma) else Modifier)
        .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
        .padding(horizontal = if (small) Dimens.spaceSmall else Dimens.spaceMedium, vertical = if (small) 2.dp else 6.dp)
    Row(base, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // The leading icon is tinted with the resolved text color so that icon and label match in
        // both states.
        if (leadingIcon != null) AppIcon(leadingIcon, null, Modifier.size(14.dp), texto)
        AppText(label, color = texto, style = if (small) AppTheme.typography.labelSmall else AppTheme.typography.labelMedium, maxLines = 1)
        if (onDismiss != null) {
            // The close icon has its own clickable, separate from the chip's onClick, so a tap on
            // it calls onDismiss; it appears only when onDismiss is set.
            Icon(Icons.Filled.Close, "Quitar", Modifier.size(14.dp).clickable(onClick = onDismiss), tint = texto)
        }
    }
}

@Composable
fun AppLoadingIndicator(
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colorScheme.primary,
) {
    // The same spinner as AppCircularProgressIndicator, exposing only its color, so it keeps the
    // shared stroke width.
    AppCircularProgressIndicator(modifier = modifier, color = color)
}

@Composable
fun AppHorizontalDivider(
    modifier: Modifier = Modifier,
    color: Color = appDividerColor,
    thickness: Dp = DividerDefaults.Thickness,
) {
    HorizontalDivider(modifier, thickness, color)
}

@Composable
fun AppPrimaryButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    leadingIcon: ImageVector? = null,
    label: String? = null,
) {
    // The button is disabled while loading, so another tap cannot call onClick again before the
    // work finishes.
    AppButton(onClick = onClick, modifier = modifier, enabled = enabled && !isLoading) {
        // While loading, a 16dp spinner in the current content color takes the place of the
        // leading icon.
        if (isLoading) {
            AppCircularProgressIndicator(Modifier.size(16.dp), color = LocalContentColor.current)
        } else if (leadingIcon != null) {
            AppIcon(leadingIcon, null, Modifier.size(Dimens.smallIconSize))
        }
        // One spacer separates the spinner or icon from the label; with neither, the label stands
        // alone.
        if (isLoading || leadingIcon != null) Spacer(Modifier.width(Dimens.spaceSmall))
        // A non-null label overrides text; with both left at their defaults, the button shows an
        // empty label.
        AppText(label ?: text)
    }
}

@Composable
fun AppSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    tintIcon: Boolean = true,
) {
    AppOutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        // The icon and its spacer appear together, and only when icon is set.
        if (icon != null) {
            AppIcon(icon, null, Modifier.size(Dimens.smallIconSize), tint = if (tintIcon) LocalContentColor.current else Color.Unspecified)
            Spacer(Modifier.width(Dimens.spaceSmall))
        }
        // The label is kept to one line and cut with an ellipsis, so long text does not make the
        // button taller.
        AppText(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun AppTextActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    AppTextButton(onClick = onClick, modifier = modifier, enabled = enabled) { AppText(text) }
}

@Composable
fun AppDialogActions(
    confirmLabel: String,
    onConfirm: () -> Unit,
    dismissLabel: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    confirmEnabled: Boolean = true,
) {
    // spacedBy with Alignment.End packs both buttons against the right edge with spaceSmall
    // between them. Dismiss comes first, so confirm sits at the end.
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
        AppTextButton(onClick = onDismiss) { AppText(dismissLabel) }
        // confirmEnabled disables only the confirm button; the dismiss button is always enabled.
        AppButton(onClick = onConfirm, enabled = confirmEnabled) { AppText(confirmLabel) }
    }
}

@Composable
fun AppBadge(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colorScheme.secondaryContainer,
    contentColor: Color = Color.Unspecified,
    icon: ImageVector? = null,
    leadingIcon: ImageVector? = icon,
) {
    // The content color defaults to the Material3 pair of the badge background, so passing only a
    // different color keeps the text readable.
    val contenido = contentColor.takeOrElse(androidx.compose.material3.contentColorFor(color))
    Row(
        modifier.background(color, AppTheme.badgeShape).padding(horizontal = Dimens.spaceSmall, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // leadingIcon defaults to icon. The 12dp icon uses the same content color as the text.
        if (leadingIcon != null) AppIcon(leadingIcon, null, Modifier.size(12.dp), contenido)
        AppText(text, color = contenido, style = AppTheme.typography.labelSmall, maxLines = 1)
    }
}

@Composable
fun AppEmptyState(
    titulo: String,
    modifier: Modifier = Modifier,
    descripcion: String? = null,
) {
    Column(
        modifier.fillMaxWidth().padding(Dimens.spaceLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // Title and description are centered; when descripcion is null only the title shows.
        AppText(titulo, style = AppTheme.typography.titleSmall, color = AppTheme.colorScheme.onSurface, textAlign = TextAlign.Center)
        if (descripcion != null) {
            AppText(descripcion, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        }
    }
}

@Composable
fun AppKeyValueRow(
    key: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the key all the leftover width, which pushes the value to the right
        // edge; a long key wraps instead of squeezing the value.
        AppText(key, Modifier.weight(1f), color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
        AppText(value, color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun AppKeyValueEditableRow(
    label: String,
    value: String,
    onValueChange: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    leadingText: String? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    isDate: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        AppText(label, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelMedium)
        // The field is clickable only when onClick is set and the row is enabled.
        val campo = if (onClick != null && enabled) Modifier.fillMaxWidth().clickable(onClick = onClick) else Modifier.fillMaxWidth()
        // With isDate and onClick set, the field is both disabled and read-only, so it cannot take
        // focus or open the keyboard, and the value changes only through onClick. isDate alone
        // keeps the field read-only without disabling it. A non-null leadingText is shown as a
        // prefix followed by a space.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = campo,
            enabled = enabled && !(isDate && onClick != null),
            readOnly = readOnly || isDate,
            singleLine = true,
            textStyle = AppTheme.typography.bodyMedium,
            prefix = leadingText?.let { { AppText("$it ") } },
        )
    }
}

@Composable
fun AppRow(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: @Composable RowScope.() -> Unit,
) {
    Row(modifier, horizontalArrangement, verticalAlignment, content)
}

@Composable
fun AppColumn(
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier, verticalArrangement, horizontalAlignment, content)
}

/** Recorre [items] dando a cada uno su posición. */
@Composable
inline fun <T> AppForEachApply(items: List<T>, content: @Composable (T, Int) -> Unit) {
    // content gets the item first and its index second: items [a, b] calls content(a, 0) and then
    // content(b, 1).
    items.forEachIndexed { index, item -> content(item, index) }
}

/** Atajos del tema con los nombres que usan algunas pantallas. */
object AppPrimitives {
    /**
     * The theme getters are composable because they read AppTheme, so they can only be used from
     * composable code.
     */
    val colorScheme: ColorScheme @Composable get() = AppTheme.colorScheme
    val typography: Typography @Composable get() = AppTheme.typography
    val shapeSmall: Shape @Composable get() = AppTheme.shapes.small
    val shapeMedium: Shape @Composable get() = AppTheme.shapes.medium
    /**
     * The spacing getters read Dimens directly and have no composable requirement.
     */
    val spaceXSmall: Dp get() = Dimens.spaceXSmall
    val spaceSmall: Dp get() = Dimens.spaceSmall
    val spaceMedium: Dp get() = Dimens.spaceMedium
}
