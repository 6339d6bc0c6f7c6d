/*
 * Sets the Material 3 text scale for the app: a private helper builds each style from a size and
 * line height in sp, and the public Typography value assigns one such style to every Material
 * role.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Uses the default font family and zero letter spacing for every role, with weight defaulting to
 * Normal, so only titles and labels pass a heavier weight.
 */
private fun desktopText(
    size: Int,
    lineHeight: Int,
    weight: FontWeight = FontWeight.Normal,
): TextStyle = TextStyle(
    fontFamily = FontFamily.Default,
    fontWeight = weight,
    fontSize = size.sp,
    lineHeight = lineHeight.sp,
    letterSpacing = 0.sp,
)

/**
 * Arguments read as size, line height, then weight; for example titleLarge gives 18sp SemiBold
 * text on 24sp lines.
 */
val AppTypography = Typography(
    displayLarge = desktopText(36, 44),
    displayMedium = desktopText(32, 40),
    displaySmall = desktopText(28, 36),
    headlineLarge = desktopText(26, 34),
    headlineMedium = desktopText(24, 32),
    headlineSmall = desktopText(20, 28),
    titleLarge = desktopText(18, 24, FontWeight.SemiBold),
    titleMedium = desktopText(16, 22, FontWeight.Medium),
    titleSmall = desktopText(14, 20, FontWeight.Medium),
    bodyLarge = desktopText(14, 20),
    bodyMedium = desktopText(14, 20),
    bodySmall = desktopText(12, 18),
    labelLarge = desktopText(13, 18, FontWeight.Medium),
    labelMedium = desktopText(12, 16, FontWeight.Medium),
    labelSmall = desktopText(12, 16, FontWeight.Medium),
)
