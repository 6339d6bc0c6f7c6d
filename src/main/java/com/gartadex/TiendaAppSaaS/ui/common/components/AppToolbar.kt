/*
 * Provides shared Compose toolbar controls: an icon/label button, a segmented selector whose
 * segments each have an expand arrow, a dropdown menu built from option objects, and a tooltip
 * wrapper that the other three use. The button and segments turn off the default click indication
 * and pass their own remembered interaction source to both `appHover` and `clickable`, so hover
 * and press read the same stream. Disabled content is drawn at 0.38 alpha. The segmented control
 * only reports keys through `onSelect` and `onExpand`, and the caller supplies each segment's menu
 * through the `dropdown` slot.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

@Composable
fun AppToolbarButton(
    onClick: () -> Unit,
    description: String = "",
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    label: String? = null,
    selected: Boolean = false,
    comparison: Boolean = false,
    trailingChevron: Boolean = false,
    enabled: Boolean = true,
    iconModifier: Modifier = Modifier,
    outlined: Boolean = false,
    /** Con `false` el boton muestra solo el icono. */
    showLabel: Boolean = true,
) {
    // Without a description the label serves as tooltip and accessibility text.
    val description = description.ifEmpty { label ?: "" }
    // The label is dropped only after `description` has been derived from it, so an icon-only
    // button still gets tooltip and accessibility text. For example, label "Exportar" with
    // `showLabel = false` gives description "Exportar", no text in the row, and the narrower
    // `spaceMedium` side padding.
    val label = label.takeIf { showLabel }
    val colors = AppTheme.colorScheme
    // `selected` wins over `comparison`, and both together pick the tertiary pair. That gives four
    // states: tertiary, primary, tertiaryContainer, or the neutral surface container.
    val containerColor = when {
        selected && comparison -> colors.tertiary
        selected -> colors.primary
        comparison -> colors.tertiaryContainer
        else -> colors.surfaceContainerHigh
    }
    // Disabled buttons dim their content; enabled ones keep the color unchanged.
    val contentColor = when {
        selected && comparison -> colors.onTertiary
        selected -> colors.onPrimary
        comparison -> colors.onTertiaryContainer
        else -> colors.onSurfaceVariant
    }.let { if (enabled) it else it.copy(alpha = 0.38f) }

    // One remembered source is kept across recompositions and is shared by `appHover` and
    // `clickable`, so both react to the same pointer events.
    val interactionSource = remember { MutableInteractionSource() }
    // The tooltip shows the derived description, which is the label fallback when no description
    // was passed.
    AppTooltip(description) {
        Row(
            modifier = modifier
                .height(Dimens.controlHeight)
                .widthIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(containerColor)
                .then(if (outlined) Modifier.border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small) else Modifier)
                .appHover(enabled, interactionSource)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    role = Role.Button,
                    onClick = onClick
                )
                .semantics {
                    // The icons below pass `null` as their description, so the row's semantics
                    // carry the text and selected state as one node.
                    this.contentDescription = description
                    this.selected = selected
                }
                .padding(horizontal = if (label == null) Dimens.spaceMedium else Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Children are laid out as icon, label, chevron, separated by `spaceMedium`. The
            // caller's `iconModifier` is applied before the size, and the chevron ignores it.
            icon?.let { AppIcon(it, null, iconModifier.size(Dimens.smallIconSize), contentColor) }
            label?.let { AppText(it, color = contentColor, fontWeight = FontWeight.SemiBold, maxLines = 1, style = AppTheme.typography.labelLarge) }
            if (trailingChevron) AppIcon(AppIcons.expandMore, null, Modifier.size(Dimens.smallIconSize), contentColor)
        }
    }
}

/**
 * Each segment is split into two hit areas. The label area calls `onSelect(key)`, and the arrow
 * calls `onExpand(key)`. Highlighting is decided only by comparing `option.key` with
 * `selectedKey`: no match leaves every segment unhighlighted, and duplicate keys would highlight
 * each one that matches.
 */
@Composable
fun AppSegmentedControl(
    options: List<AppSegmentOption>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    onExpand: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    dropdown: @Composable (String) -> Unit = {}
) {
    val colors = AppTheme.colorScheme
    Row(
        modifier = modifier
            .clip(AppTheme.shapes.small)
            .background(colors.surfaceContainerHigh)
            .padding(Dimens.segmentedControlPadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.segmentedControlPadding),
        verticalAlignment = Alignment.Top
    ) {
        options.forEach { option ->
            val selected = option.key == selectedKey
            // The unselected background is transparent, so the control's shared
            // `surfaceContainerHigh` background shows through.
            val containerColor = if (selected) colors.primary else Color.Transparent
            val contentColor = if (selected) colors.onPrimary else colors.onSurfaceVariant
            // The outer `Box` holds the segment `Row` plus the caller's dropdown, so a menu
            // emitted there is anchored to this segment.
            Box {
                Row(
                    modifier = Modifier
                        .clip(AppTheme.shapes.small)
                        .background(containerColor),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The label area and the arrow each have their own remembered source, so
                    // hovering one does not mark the other as hovered.
                    val interactionSource = remember { MutableInteractionSource() }
                    // The height is held to `minimumInteractiveSize` so the tap target stays
                    // usable. The end padding is smaller than the start because the arrow follows
                    // right after.
                    Box(
                        modifier = Modifier
                            .height(Dimens.minimumInteractiveSize)
                            .clip(AppTheme.shapes.small)
                            .appHover(enabled, interactionSource)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                enabled = enabled,
                                role = Role.Tab,
                                onClick = { onSelect(option.key) }
                            )
                            .semantics { this.selected = selected }
                            .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                        contentAlignment = Alignment.Center
                    ) {
                        // Disabled segments keep their colors but drop to 0.38 alpha. The weight
                        // also changes, SemiBold when selected, so selection is visible beyond
                        // color.
                        AppText(
                            text = option.label,
                            color = contentColor.copy(alpha = if (enabled) 1f else 0.38f),
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                            maxLines = 1,
                            style = AppTheme.typography.labelLarge
                        )
                    }
                    // The tooltip text is the same for every segment. The content description
                    // appends the option label so assistive tools can tell the arrows apart.
                    AppTooltip("Cambiar periodo") {
                        val arrowSource = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .size(Dimens.minimumInteractiveSize)
                                .clip(AppTheme.shapes.small)
                                .appHover(enabled, arrowSource)
                                .clickable(
                                    interactionSource = arrowSource,
                                    indication = null,
                                    enabled = enabled,
                                    role = Role.Button,
                                    onClick = { onExpand(option.key) }
                                )
                                .semantics { contentDescription = "Cambiar periodo ${option.label}" },
                            contentAlignment = Alignment.Center
                        ) {
                            // The chevron uses the same color and alpha rule as the label, so it
                            // matches the segment's selected and enabled state.
                            AppIcon(
                                AppIcons.expandMore,
                                null,
                                Modifier.size(Dimens.smallIconSize),
                                contentColor.copy(alpha = if (enabled) 1f else 0.38f)
                            )
                        }
                    }
                }
                // Called once per option with its key; the default empty lambda adds nothing.
                dropdown(option.key)
            }
        }
    }
}

/**
 * Draws a menu from `AppMenuOption` values, with its height capped at `dialogMaxHeight`. Showing
 * and hiding are controlled by the caller through `expanded` and `onDismiss`.
 */
@Composable
fun AppDropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    options: List<AppMenuOption>
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier.heightIn(max = Dimens.dialogMaxHeight)
    ) {
        // Each row is built as a lambda so the same content can be emitted either inside a tooltip
        // or on its own.
        options.forEach { option ->
            // An option with a tooltip (a blocked action says why) shows it over its row.
            val item: @Composable () -> Unit = {
            DropdownMenuItem(
                text = {
                    Column(
                        modifier = Modifier.widthIn(max = 260.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The column caps width at 260dp and sets no line limit, so long labels
                        // and subtitles wrap instead of widening the menu. Disabled options dim
                        // the label and the leading icon, but not the subtitle or trailing icon.
                        AppText(
                            option.label,
                            color = AppTheme.colorScheme.onSurface.copy(alpha = if (option.enabled) 1f else 0.38f),
                            fontWeight = if (option.selected) FontWeight.SemiBold else FontWeight.Normal
                        )
                        // The subtitle line is emitted only when one is set, so rows without it
                        // stay one line tall.
                        option.subtitle?.let {
                            AppText(it, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelSmall)
                        }
                    }
                },
                onClick = {
                    onDismiss()
                    option.onClick()
                },
                modifier = Modifier.semantics { selected = option.selected },
                leadingIcon = option.icon?.let { icon ->
                    { AppIcon(icon, null, Modifier.size(Dimens.iconSize), AppTheme.colorScheme.onSurfaceVariant.copy(alpha = if (option.enabled) 1f else 0.38f)) }
                },
                trailingIcon = option.trailingIcon?.let { icon ->
                    { AppIcon(icon, null, Modifier.size(Dimens.smallIconSize), AppTheme.colorScheme.onSurfaceVariant) }
                },
                enabled = option.enabled
            )
            }
            // `AppTooltip` returns `Unit`, never null, so the elvis branch runs only when
            // `tooltip` is null. Each row is therefore emitted exactly once, either wrapped or
            // bare. Clicking a row calls `onDismiss` before the option's action, so the menu is
            // already closing when the action runs.
            option.tooltip?.let { AppTooltip(it, content = item) } ?: item()
        }
    }
}

@Composable
fun AppTooltip(
    text: String,
    content: @Composable () -> Unit
) {
    // The tooltip is placed above its anchor with its own remembered state per call site. With
    // `focusable = false` it does not take focus from the control it describes.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
        tooltip = { PlainTooltip { AppText(text) } },
        state = rememberTooltipState(),
        focusable = false
    ) { content() }
}
