package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

// Esquema claro base.
private val LightColorScheme = lightColorScheme(
    primary                = md_light_primary,
    onPrimary              = md_light_onPrimary,
    primaryContainer       = md_light_primaryContainer,
    onPrimaryContainer     = md_light_onPrimaryContainer,
    secondary              = md_light_secondary,
    onSecondary            = md_light_onSecondary,
    secondaryContainer     = md_light_secondaryContainer,
    onSecondaryContainer   = md_light_onSecondaryContainer,
    tertiary               = md_light_tertiary,
    onTertiary             = md_light_onTertiary,
    tertiaryContainer      = md_light_tertiaryContainer,
    onTertiaryContainer    = md_light_onTertiaryContainer,
    background             = md_light_background,
    onBackground           = md_light_onBackground,
    surface                = md_light_surface,
    onSurface              = md_light_onSurface,
    surfaceVariant         = md_light_surfaceVariant,
    onSurfaceVariant       = md_light_onSurfaceVariant,
    outline                = md_light_outline,
    outlineVariant         = md_light_outlineVariant,
)

// Esquema oscuro base.
private val DarkColorScheme = darkColorScheme(
    primary                = md_theme_dark_primary,
    onPrimary              = md_theme_dark_onPrimary,
    primaryContainer       = md_theme_dark_primaryContainer,
    onPrimaryContainer     = md_theme_dark_onPrimaryContainer,
    secondary              = md_theme_dark_secondary,
    onSecondary            = md_theme_dark_onSecondary,
    secondaryContainer     = md_theme_dark_secondaryContainer,
    onSecondaryContainer   = md_theme_dark_onSecondaryContainer,
    tertiary               = md_theme_dark_tertiary,
    onTertiary             = md_theme_dark_onTertiary,
    tertiaryContainer      = md_theme_dark_tertiaryContainer,
    onTertiaryContainer    = md_theme_dark_onTertiaryContainer,
    background             = md_theme_dark_background,
    onBackground           = md_theme_dark_onBackground,
    surface                = md_theme_dark_surface,
    onSurface              = md_theme_dark_onSurface,
    surfaceVariant         = md_theme_dark_surfaceVariant,
    onSurfaceVariant       = md_theme_dark_onSurfaceVariant,
    outline                = md_theme_dark_outline,
)

/**
 * Static local, so a change re-renders the whole provided subtree, not only the readers. Outside
 * TiendaAppSaaSTheme it reads false, whatever the device setting.
 */
val LocalIsDarkTheme = staticCompositionLocalOf<Boolean> { false }

/** Lee un seed "#RRGGBB" (o "RRGGBB" / "#AARRGGBB") como ARGB; null si falta o no es válido. */
fun parseColorSeed(hex: String?): Int? {
    val limpio = hex?.trim()?.removePrefix("#") ?: return null
    val valor = when (limpio.length) {
        6 -> limpio.toLongOrNull(16)?.or(0xFF000000L)
        8 -> limpio.toLongOrNull(16)
        else -> null
    } ?: return null
    return valor.toInt()
}

/**
 * Esquema corporativo a partir del seed: el seed es el primario (aclarado en oscuro) y los
 * contenedores se mezclan hacia blanco o negro; el resto de roles viene del tema base.
 */
fun generateCorporateColorScheme(seed: Int, isDark: Boolean): ColorScheme {
    val semilla = Color(seed)
    val base = if (isDark) DarkColorScheme else LightColorScheme
    val primario = if (isDark) lerp(semilla, Color.White, 0.35f) else semilla
    val sobrePrimario = if (primario.luminance() > 0.5f) Color.Black else Color.White
    val contenedor = if (isDark) lerp(semilla, Color.Black, 0.55f) else lerp(semilla, Color.White, 0.82f)
    val sobreContenedor = if (isDark) lerp(semilla, Color.White, 0.85f) else lerp(semilla, Color.Black, 0.7f)
    return base.copy(
        primary = primario,
        onPrimary = sobrePrimario,
        primaryContainer = contenedor,
        onPrimaryContainer = sobreContenedor,
        secondary = primario,
        onSecondary = sobrePrimario,
        secondaryContainer = contenedor,
        onSecondaryContainer = sobreContenedor,
        surfaceTint = primario,
    )
}

/**
 * Resuelve el esquema de colores de la app.
 *
 * Si [corporateSeedHex] es válido, usa el esquema generado por
 * [generateCorporateColorScheme], con el fondo del tema base levemente teñido
 * hacia el primario corporativo y la superficie tomada del tema base
 * (LightColorScheme / DarkColorScheme).
 * Con seed null o inválido devuelve directamente el tema base sin tocarlo.
 */
fun resolveColorScheme(corporateSeedHex: String?, isDark: Boolean): ColorScheme {
    val base = if (isDark) DarkColorScheme else LightColorScheme
    // A null from parseColorSeed returns the base scheme untouched, so neither corporate colors
    // nor the background tint apply.
    val seedInt = parseColorSeed(corporateSeedHex) ?: return base
    val corp = generateCorporateColorScheme(seedInt, isDark)
    // Only background and surface are overridden; every other role, including containers and
    // outline, comes from the corporate scheme.
    return corp.copy(
        // Fondo del tema base teñido un 3,5 % hacia el primario corporativo.
        background           = androidx.compose.ui.graphics.lerp(base.background, corp.primary, 0.035f),
        surface              = base.surface,
    )
}

/**
 * Defaults to LIGHT, not SYSTEM, so the device dark setting is ignored unless a mode is passed.
 */
@Composable
fun TiendaAppSaaSTheme(
    themeMode: ThemeMode = ThemeMode.LIGHT,
    corporateSeedHex: String? = null,
    // Nombres con los que también lo llaman (ventanas y previews)
    modo: ThemeMode = themeMode,
    modoTema: ThemeMode = modo,
    mode: ThemeMode = modoTema,
    colorSeed: String? = corporateSeedHex,
    seedColorHex: String? = colorSeed,
    content: @Composable () -> Unit
) {
    val themeMode = mode
    val corporateSeedHex = seedColorHex
    // SYSTEM reads the device setting during composition, so a device switch recomposes with the
    // other scheme; LIGHT and DARK ignore it.
    val isDarkTheme = when (themeMode) {
        ThemeMode.DARK   -> true
        ThemeMode.LIGHT  -> false
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }

    // Al cambiar el seed o el modo claro/oscuro se recalcula el ColorScheme.
    // null o inválido → devuelve el tema base (fallback automático).
    val colorScheme = remember(corporateSeedHex, isDarkTheme) {
        resolveColorScheme(corporateSeedHex, isDarkTheme)
    }

    // LocalIsDarkTheme carries the resolved mode, not the raw device value, so with LIGHT forced
    // it stays false on a dark device.
    CompositionLocalProvider(
        LocalIsDarkTheme provides isDarkTheme,
        LocalMinimumInteractiveComponentSize provides Dimens.minimumInteractiveSize
    ) {
        // Placed inside the provider so content reads both locals alongside the theme; Material
        // components here take Dimens.minimumInteractiveSize as their touch target.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes      = AppShapes,
            typography  = AppTypography,
            content     = content
        )
    }
}
