/*
 * Adds semantic colors to the Material 3 ColorScheme for info, success, warning, tickets, item
 * states, danger and photo overlays, and takes each one from ThemeSemanticColors. Most getters are
 * @Composable and choose a dark or light constant through the private isDark, which reads
 * LocalIsDarkTheme. They can be read only during composition. The color follows that local flag
 * rather than the ColorScheme receiver. The photo, favorite and star getters return one constant
 * for both themes and need no composition.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

const val HoverOpacity = 0.05f

@get:Composable
private val isDark: Boolean get() = LocalIsDarkTheme.current

/**
 * Container getters pair with the accent getters below, and each picks its Dark constant when
 * isDark is true, otherwise its Light one.
 */
val ColorScheme.infoContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.InfoDark else ThemeSemanticColors.InfoLight
val ColorScheme.successContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.SuccessDark else ThemeSemanticColors.SuccessLight
val ColorScheme.warningContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.WarningDark else ThemeSemanticColors.WarningLight

val ColorScheme.warningAccent: Color @Composable get() = if (isDark) ThemeSemanticColors.WarningAmberDark else ThemeSemanticColors.WarningAmberLight
val ColorScheme.infoAccent: Color @Composable get() = if (isDark) ThemeSemanticColors.InfoAccentDark else ThemeSemanticColors.InfoAccentLight

/**
 * There is one getter per ticket state, each an independent light/dark pair with no shared
 * fallback.
 */
val ColorScheme.ticketNeutral: Color @Composable get() = if (isDark) ThemeSemanticColors.TicketNeutralDark else ThemeSemanticColors.TicketNeutralLight
val ColorScheme.ticketInfo: Color @Composable get() = if (isDark) ThemeSemanticColors.TicketInfoDark else ThemeSemanticColors.TicketInfoLight
val ColorScheme.ticketSuccess: Color @Composable get() = if (isDark) ThemeSemanticColors.TicketSuccessDark else ThemeSemanticColors.TicketSuccessLight
val ColorScheme.ticketWarning: Color @Composable get() = if (isDark) ThemeSemanticColors.TicketWarningDark else ThemeSemanticColors.TicketWarningLight
val ColorScheme.ticketError: Color @Composable get() = if (isDark) ThemeSemanticColors.TicketErrorDark else ThemeSemanticColors.TicketErrorLight

/**
 * Item state colors follow the same switch, so a theme change recomposes readers with the other
 * constant.
 */
val ColorScheme.itemNuevo: Color @Composable get() = if (isDark) ThemeSemanticColors.ItemNuevoDark else ThemeSemanticColors.ItemNuevoLight
val ColorScheme.itemActualizado: Color @Composable get() = if (isDark) ThemeSemanticColors.ItemActualizadoDark else ThemeSemanticColors.ItemActualizadoLight

// Verde semántico de éxito
val ColorScheme.successGreen: Color @Composable get() = if (isDark) ThemeSemanticColors.SuccessGreenDark else ThemeSemanticColors.SuccessGreenLight
val ColorScheme.successGreenContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.SuccessGreenBgDark else ThemeSemanticColors.SuccessGreenBgLight
val ColorScheme.successGreenBorder: Color @Composable get() = if (isDark) ThemeSemanticColors.SuccessGreenBorderDark else ThemeSemanticColors.SuccessGreenBorderLight

// Danger / Error — rojo
val ColorScheme.dangerRed: Color @Composable get() = if (isDark) ThemeSemanticColors.DangerRedDark else ThemeSemanticColors.DangerRedLight
val ColorScheme.dangerRedContainer: Color @Composable get() = if (isDark) ThemeSemanticColors.DangerRedBgDark else ThemeSemanticColors.DangerRedBgLight

/**
 * The neutral panel color still depends on the theme, unlike the photo colors that follow.
 */
val ColorScheme.panelNeutro: Color @Composable get() = if (isDark) ThemeSemanticColors.PanelNeutroDark else ThemeSemanticColors.PanelNeutroLight

// ── Foto de producto / portada: mismo color en tema claro y oscuro ──
val ColorScheme.fotoProductoFondo: Color get() = ThemeSemanticColors.FotoProductoFondo
val ColorScheme.fotoVelo: Color get() = ThemeSemanticColors.FotoVelo
val ColorScheme.fotoVeloSuave: Color get() = ThemeSemanticColors.FotoVeloSuave
val ColorScheme.fotoTextoSobreVelo: Color get() = ThemeSemanticColors.FotoTextoSobreVelo

// ── Favorito: amarillo ───────────────────────────────────────────────────────
val ColorScheme.favoritoAmarillo: Color get() = ThemeSemanticColors.FavoritoAmarillo

// ── Imagen principal: estrella ───────────────────────────────────────────────
val ColorScheme.principalEstrella: Color get() = ThemeSemanticColors.PrincipalEstrella
