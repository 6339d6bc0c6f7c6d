/*
 * Renders an empty-state view by passing every argument unchanged to StateViewContent, adding only
 * the theme's primary color as the icon tint; a themed preview shows sample content.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

/**
 * Every parameter has an empty or null default, so callers set only what they show; how null
 * callbacks are handled is left to StateViewContent.
 */
@Composable
fun EmptyStateView(
    icon: ImageVector? = null,
    title: String = "",
    description: String = "",
    primaryButtonText: String? = null,
    onPrimaryClick: (() -> Unit)? = null,
    isRefreshing: Boolean = false,
    onRefresh: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    containerColor: Color? = null,
) {
    // The tint comes from the MaterialTheme that wraps the call, so it follows that theme's
    // primary color.
    StateViewContent(
        icon = icon,
        iconTint = MaterialTheme.colorScheme.primary,
        title = title,
        description = description,
        primaryButtonText = primaryButtonText,
        onPrimaryClick = onPrimaryClick,
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = modifier,
        containerColor = containerColor,
    )
}

@Preview
@Composable
private fun EmptyStateViewPreview() {
    // The app theme wrapper gives the preview the same primary tint as the running app.
    TiendaAppSaaSTheme {
        EmptyStateView(
            icon = Icons.Filled.Group,
            title = "Sin datos",
            description = "No hay elementos para mostrar por ahora.",
            primaryButtonText = "Recargar",
            onPrimaryClick = {},
        )
    }
}
