/*
 * Supplies a light and a dark palette of overlay colors and picks one from the current Material
 * theme's surface brightness. Each palette holds six styles, and each style holds three colors.
 * overlay returns the palette that matches the surface, and overlayInverso returns the other one.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

object OverlayColors {

    data class OverlayStyleColors(
        val bg: Color,
        val content: Color,
        val iconBg: Color
    )

    data class OverlayPaleta(
        val infoNeutral: OverlayStyleColors,
        val infoBlue: OverlayStyleColors,
        val success: OverlayStyleColors,
        val warning: OverlayStyleColors,
        val error: OverlayStyleColors,
        val notification: OverlayStyleColors
    )

    /**
     * Light palette; notification uses the same dark colors here as in the dark palette.
     */
    private val claro = OverlayPaleta(
        infoNeutral = OverlayStyleColors(Color(0xFFF5F5F5), Color(0xFF1C1C1C), Color(0xFFE0E0E0)),
        infoBlue = OverlayStyleColors(Color(0xFFEAF2FF), Color(0xFF1D4ED8), Color(0xFFDCE8FF)),
        success = OverlayStyleColors(Color(0xFFE6F4EA), Color(0xFF1B5E20), Color(0xFFD0E8D6)),
        warning = OverlayStyleColors(Color(0xFFFFF3E0), Color(0xFFE65100), Color(0xFFFFE0B2)),
        error = OverlayStyleColors(Color(0xFFFDECEA), Color(0xFFB71C1C), Color(0xFFF9D6D2)),
        notification = OverlayStyleColors(Color(0xFF1C1C1C), Color.White, Color(0xFF2A2A2A))
    )

    private val oscuro = OverlayPaleta(
        infoNeutral = OverlayStyleColors(Color(0xFF2A2A2A), Color(0xFFECECEC), Color(0xFF3A3A3A)),
        infoBlue = OverlayStyleColors(Color(0xFF13233F), Color(0xFF90B4FF), Color(0xFF1E3355)),
        success = OverlayStyleColors(Color(0xFF14261A), Color(0xFF7EE0A0), Color(0xFF1E3A28)),
        warning = OverlayStyleColors(Color(0xFF2E2113), Color(0xFFFFB877), Color(0xFF42301A)),
        error = OverlayStyleColors(Color(0xFF2E1615), Color(0xFFFF9B92), Color(0xFF44201E)),
        notification = OverlayStyleColors(Color(0xFF1C1C1C), Color.White, Color(0xFF2A2A2A))
    )

    /**
     * A surface luminance below 0.5 counts as a dark theme, so a surface with luminance 0.1 gets
     * oscuro and one with 0.9 gets claro. Exactly 0.5 counts as light.
     */
    @Composable
    @ReadOnlyComposable
    fun overlay(): OverlayPaleta =
        if (MaterialTheme.colorScheme.surface.luminance() < 0.5f) oscuro else claro

    /**
     * Uses the same test with the result swapped, so a dark surface gets claro.
     */
    @Composable
    @ReadOnlyComposable
    fun overlayInverso(): OverlayPaleta =
        if (MaterialTheme.colorScheme.surface.luminance() < 0.5f) claro else oscuro
}
