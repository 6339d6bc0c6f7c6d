/*
 * Pairs a password strength level with its label, and maps the level to a theme color inside
 * composition.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent

internal data class FortalezaContrasena(val nivel: Int, val etiqueta: String) {
    @Composable
    fun color(): Color = when (nivel) {
        1 -> AppTheme.colorScheme.error
        2 -> AppTheme.colorScheme.getWarningAccent()
        else -> AppTheme.colorScheme.getSuccessGreen()
    }
}
