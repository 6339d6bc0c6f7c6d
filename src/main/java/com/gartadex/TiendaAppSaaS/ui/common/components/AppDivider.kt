/*
 * Wraps the material3 horizontal and vertical dividers so that both take the same colour getter,
 * which leaves modifier and thickness as the caller's only choices.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Theme-aware dividers. Use these instead of material3's [HorizontalDivider] /
 * [VerticalDivider] so the color tracks the active theme's `outlineVariant`
 * token.
 */
val appDividerColor: Color
    /**
     * The getter is composable, so the colour is read from the current colour scheme on each
     * composition and follows theme switches instead of being stored once.
     */
    @Composable get() = MaterialTheme.colorScheme.outlineVariant

@Composable
fun AppDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = DividerDefaults.Thickness,
) = HorizontalDivider(modifier, thickness, appDividerColor)

@Composable
fun AppVerticalDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = DividerDefaults.Thickness,
) = VerticalDivider(modifier, thickness, appDividerColor)
