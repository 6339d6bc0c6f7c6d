package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

object AppTheme {
    /**
     * These shapes need no composition, unlike the theme getters below.
     */
    val sidebarToggleShape: RoundedCornerShape get() = SidebarToggleShape
    val loginBrandPanelShape: RoundedCornerShape get() = LoginBrandPanelShape
    val badgeShape: RoundedCornerShape get() = BadgeShape

    /**
     * Read the current MaterialTheme, so callable only during composition.
     */
    val colorScheme: ColorScheme
        @Composable get() = MaterialTheme.colorScheme

    val typography: Typography
        @Composable get() = MaterialTheme.typography

    val shapes: Shapes
        @Composable get() = MaterialTheme.shapes
}
