/*
 * Gathers theme values behind one object: fixed shapes through plain getters, and colors,
 * typography and shapes read from the current MaterialTheme during composition. A spacing scale
 * sits on top, and its middle steps delegate to Dimens.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object AppTheme {
    /**
     * Each of these three getters returns the named shape on every read, so callers never
     * reference those values directly.
     */
    val sidebarToggleShape: RoundedCornerShape get() = SidebarToggleShape
    val loginBrandPanelShape: RoundedCornerShape get() = LoginBrandPanelShape
    val badgeShape: RoundedCornerShape get() = BadgeShape

    /**
     * Readable only from a composable, since it reads MaterialTheme where it is called; the same
     * holds for typography, shapes and colors.
     */
    val colorScheme: ColorScheme
        @Composable get() = MaterialTheme.colorScheme

    val typography: Typography
        @Composable get() = MaterialTheme.typography

    val shapes: Shapes
        @Composable get() = MaterialTheme.shapes

    /** Alias de [colorScheme]. */
    val colors: ColorScheme
        @Composable get() = MaterialTheme.colorScheme

    /** Escala de espaciado con nombres cortos, sobre [Dimens]. */
    val spacing: Spacing get() = Spacing
}

/** Escala de espaciado con nombres cortos, sobre [Dimens]. */
object Spacing {
    /**
     * xxxs and xl are fixed, while the steps between them read Dimens on each access and follow
     * whatever Dimens holds.
     */
    val xxxs: Dp = 1.dp
    val xxs: Dp get() = Dimens.spaceXSmall
    val xs: Dp get() = Dimens.spaceSmall
    val sm: Dp get() = Dimens.spaceMedium
    val md: Dp get() = Dimens.spaceLarge
    val lg: Dp get() = Dimens.spaceExtraLarge
    val xl: Dp = 24.dp
}
