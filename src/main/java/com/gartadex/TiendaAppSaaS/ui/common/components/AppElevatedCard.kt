/*
 * Works out the card's colours, shape, alpha and elevation from caller overrides or theme
 * defaults, then shows one of two ElevatedCard overloads depending on whether a click handler was
 * passed.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.LocalIsDarkTheme

/**
 * Theme-aware ElevatedCard primitive — centralises the `isDark` tonal mapping
 * so call sites don't repeat the `container = if (isDark) ... else ...`
 * logic. On light themes the container is `surface`; on dark themes it's
 * `surface` tinted up to [Dimens.darkCardElevation].
 *
 * Pass [containerColor] / [contentColor] to override only when the standard
 * surface tints don't fit.
 */
@Composable
fun AppElevatedCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    alpha: Float = 1f,
    containerColor: Color? = null,
    contentColor: Color? = null,
    elevation: CardElevation? = null,
    shape: Shape? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    val isDark = LocalIsDarkTheme.current

    // When a container colour is passed, it is used on both light and dark themes, with no tonal
    // tint added.
    val resolvedContainer = containerColor
        ?: if (isDark) cs.surfaceColorAtElevation(Dimens.darkCardElevation) else cs.surface
    // The content colour comes from the resolved container, so an overridden container still gets
    // a matching foreground unless contentColor is also passed.
    val resolvedContent = contentColor ?: contentColorFor(resolvedContainer)

    // The disabled state keeps the same container and only fades the content to 70% alpha.
    val colors = CardDefaults.elevatedCardColors(
        containerColor = resolvedContainer,
        contentColor = resolvedContent,
        disabledContainerColor = resolvedContainer,
        disabledContentColor = resolvedContent.copy(alpha = 0.7f),
    )

    // When disabled, the caller's alpha is ignored and the whole card, content included, drops to
    // 0.55; when enabled, the default alpha of 1 leaves it fully opaque.
    val mod = modifier.alpha(if (enabled) alpha else 0.55f)
    val resolvedShape = shape ?: MaterialTheme.shapes.large
    // Only the disabled elevation is changed from the library defaults; passing an elevation
    // replaces this whole set.
    val resolvedElevation = elevation ?: CardDefaults.elevatedCardElevation(
        disabledElevation = Dimens.cardElevation,
    )

    // The clickable overload is used only when a handler is present. Without one, the card takes
    // no clicks and enabled has no effect beyond the alpha above.
    if (onClick != null) {
        ElevatedCard(
            onClick = onClick,
            modifier = mod,
            enabled = enabled,
            shape = resolvedShape,
            colors = colors,
            elevation = resolvedElevation,
            content = content,
        )
    } else {
        ElevatedCard(
            modifier = mod,
            shape = resolvedShape,
            colors = colors,
            elevation = resolvedElevation,
            content = content,
        )
    }
}
