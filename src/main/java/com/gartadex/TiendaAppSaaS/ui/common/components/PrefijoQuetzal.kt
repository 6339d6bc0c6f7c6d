/*
 * Shows the fixed text "Q" as a prefix label in semibold body-large type, using the theme's
 * on-surface-variant color.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme

@Composable
fun PrefijoQuetzal() {
    AppText(
        text = "Q",
        style = AppTheme.typography.bodyLarge,
        color = AppTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
    )
}
