/*
 * Declares immutable top-level Color constants: a light and a dark Material3 role set, two accent
 * groups and a brand group. @file:JvmName pins the JVM class to ColorKt, so Java code reaches
 * these through ColorKt getters. Nothing here holds state or picks a theme; the values only take
 * effect once other code passes them on.
 */
@file:JvmName("ColorKt")

package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.graphics.Color

// Material3
val md_light_primary = Color(0xFF0057FF)
/**
 * Each on* value is the content color drawn over the base role of the same name, so changing one
 * side of a pair without the other can hurt contrast.
 */
val md_light_onPrimary = Color(0xFFFFFFFF)
val md_light_primaryContainer = Color(0xFFD7E6FF)
val md_light_onPrimaryContainer = Color(0xFF001A3A)
val md_light_secondary = Color(0xFF2E6FD9)
val md_light_onSecondary = Color(0xFFFFFFFF)
val md_light_secondaryContainer = Color(0xFFD7E4FF)
val md_light_onSecondaryContainer = Color(0xFF001A3A)
val md_light_tertiary = Color(0xFF5BA6FF)
val md_light_onTertiary = Color(0xFFFFFFFF)
val md_light_tertiaryContainer = Color(0xFFDCEBFF)
val md_light_onTertiaryContainer = Color(0xFF002142)
val md_light_background = Color(0xFFF8F8F8)
val md_light_onBackground = Color(0xFF1A1C20)
val md_light_surface = Color(0xFFFFFFFF)
val md_light_onSurface = Color(0xFF1A1C20)
val md_light_surfaceVariant = Color(0xFFE5EFFB)
val md_light_onSurfaceVariant = Color(0xFF47566B)
val md_light_outline = Color(0xFF6C7C90)
val md_light_outlineVariant = Color(0xFFC6D6EA)

/**
 * Dark roles use the md_theme_dark_ prefix rather than md_dark_, and this block ends at outline,
 * so it does not mirror the light names one-to-one.
 */
val md_theme_dark_primary = Color(0xFFAFCBFF)
val md_theme_dark_onPrimary = Color(0xFF002B5F)
val md_theme_dark_primaryContainer = Color(0xFF194E9B)
val md_theme_dark_onPrimaryContainer = Color(0xFFD7E6FF)
val md_theme_dark_secondary = Color(0xFFA7C4FF)
val md_theme_dark_onSecondary = Color(0xFF002656)
val md_theme_dark_secondaryContainer = Color(0xFF1F4A8F)
val md_theme_dark_onSecondaryContainer = Color(0xFFD7E6FF)
val md_theme_dark_tertiary = Color(0xFFB7D3FF)
val md_theme_dark_onTertiary = Color(0xFF00244F)
val md_theme_dark_tertiaryContainer = Color(0xFF23508F)
val md_theme_dark_onTertiaryContainer = Color(0xFFDCEBFF)
val md_theme_dark_background = Color(0xFF121318)
val md_theme_dark_onBackground = Color(0xFFE1E6F2)
val md_theme_dark_surface = Color(0xFF1C1E26)
val md_theme_dark_onSurface = Color(0xFFE1E6F2)
val md_theme_dark_surfaceVariant = Color(0xFF3A4558)
val md_theme_dark_onSurfaceVariant = Color(0xFFBECDE0)
val md_theme_dark_outline = Color(0xFF8797AB)

// Accent GREEN
val acc_green_primary = Color(0xFF2CB66D)
val acc_green_onPrimary = Color(0xFFFFFFFF)
val acc_green_primaryContainer = Color(0xFFC7F1DC)
val acc_green_onPrimaryContainer = Color(0xFF00210F)

// Accent ORANGE
val acc_orange_primary = Color(0xFFFF8A33)
/**
 * Unlike the other onPrimary values here, which are 0xFFFFFFFF, this one is 0xFF000000.
 */
val acc_orange_onPrimary = Color(0xFF000000)
val acc_orange_primaryContainer = Color(0xFFFFE1CC)
val acc_orange_onPrimaryContainer = Color(0xFF2D1600)

// Branding
val brand_azul = Color(0xFF0767F0)
val brand_onAzul = Color(0xFFFFFFFF)
val brand_azul_claro = Color(0xFF6FA8FF)
