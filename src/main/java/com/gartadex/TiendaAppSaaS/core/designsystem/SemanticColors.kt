package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * An alpha fraction in the 0..1 range; 0.05f keeps 5% of a color's opacity.
 */
const val HoverOpacity = 0.05f

@get:Composable
private val isDark: Boolean get() = LocalIsDarkTheme.current

/**
 * The receiver is never consulted; the variant follows LocalIsDarkTheme. Calling this on a light
 * ColorScheme inside a dark theme still yields the dark color.
 */
val ColorScheme.infoContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.infoDark else ThemeSemanticColors.infoLight
val ColorScheme.successContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.successDark else ThemeSemanticColors.successLight
val ColorScheme.warningContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.warningDark else ThemeSemanticColors.warningLight

/**
 * Each light/dark pair must be chosen together, since one flag picks both sides for the whole
 * screen.
 */
val ColorScheme.warningAccent: Color @Composable get() = if (isDark) ThemeSemanticColors.warningAmberDark else ThemeSemanticColors.warningAmberLight
val ColorScheme.infoAccent: Color @Composable get() = if (isDark) ThemeSemanticColors.infoAccentDark else ThemeSemanticColors.infoAccentLight

val ColorScheme.ticketNeutral: Color @Composable get() = if (isDark) ThemeSemanticColors.ticketNeutralDark else ThemeSemanticColors.ticketNeutralLight
val ColorScheme.ticketInfo: Color @Composable get() = if (isDark) ThemeSemanticColors.ticketInfoDark else ThemeSemanticColors.ticketInfoLight
val ColorScheme.ticketSuccess: Color @Composable get() = if (isDark) ThemeSemanticColors.ticketSuccessDark else ThemeSemanticColors.ticketSuccessLight
val ColorScheme.ticketWarning: Color @Composable get() = if (isDark) ThemeSemanticColors.ticketWarningDark else ThemeSemanticColors.ticketWarningLight
val ColorScheme.ticketError: Color @Composable get() = if (isDark) ThemeSemanticColors.ticketErrorDark else ThemeSemanticColors.ticketErrorLight

val ColorScheme.itemNuevo: Color @Composable get() = if (isDark) ThemeSemanticColors.itemNuevoDark else ThemeSemanticColors.itemNuevoLight
val ColorScheme.itemActualizado: Color @Composable get() = if (isDark) ThemeSemanticColors.itemActualizadoDark else ThemeSemanticColors.itemActualizadoLight

// Verde semántico de éxito
val ColorScheme.successGreen: Color @Composable get() = if (isDark) ThemeSemanticColors.successGreenDark else ThemeSemanticColors.successGreenLight
val ColorScheme.successGreenContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.successGreenBgDark else ThemeSemanticColors.successGreenBgLight
val ColorScheme.successGreenBorder: Color @Composable get() = if (isDark) ThemeSemanticColors.successGreenBorderDark else ThemeSemanticColors.successGreenBorderLight

// Danger / Error — rojo
val ColorScheme.dangerRed: Color @Composable get() = if (isDark) ThemeSemanticColors.dangerRedDark else ThemeSemanticColors.dangerRedLight
val ColorScheme.dangerRedContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.dangerRedBgDark else ThemeSemanticColors.dangerRedBgLight

val ColorScheme.panelNeutro: Color @Composable get() = if (isDark) ThemeSemanticColors.panelNeutroDark else ThemeSemanticColors.panelNeutroLight

// ── Foto de producto / portada: mismo color en tema claro y oscuro ──
val ColorScheme.fotoProductoFondo: Color get() = ThemeSemanticColors.fotoProductoFondo
val ColorScheme.fotoVelo: Color get() = ThemeSemanticColors.fotoVelo
val ColorScheme.fotoVeloSuave: Color get() = ThemeSemanticColors.fotoVeloSuave
val ColorScheme.fotoTextoSobreVelo: Color get() = ThemeSemanticColors.fotoTextoSobreVelo

// ── Favorito: amarillo ───────────────────────────────────────────────────────
val ColorScheme.favoritoAmarillo: Color get() = ThemeSemanticColors.favoritoAmarillo

// ── Imagen principal: estrella ───────────────────────────────────────────────
val ColorScheme.principalEstrella: Color get() = ThemeSemanticColors.principalEstrella
