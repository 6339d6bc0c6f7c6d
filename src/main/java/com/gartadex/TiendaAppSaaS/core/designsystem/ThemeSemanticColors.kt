package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.graphics.Color

// ThemeSemanticColors — Colores semánticos y específicos por componente,
// en variantes para modo claro y oscuro.
object ThemeSemanticColors {

    // ─── Panel neutro de superficies ──────────────────────────────────────────
    val PanelNeutroLight = Color(0xFFF1F1F2)
    /**
     * Nothing here picks Light or Dark; callers choose, and LocalIsDarkTheme holds the resolved
     * mode.
     */
    val PanelNeutroDark  = Color(0xFF26272B)

    // ─── Color de éxito ───────────────────────────────────────────────────────
    val SuccessLight        = Color(0xFFF1F8E9)
    val SuccessDark         = Color(0xFF1B2F23)
    val SuccessGreenLight       = Color(0xFF0E9F6E)
    val SuccessGreenDark        = Color(0xFF84E1BC)
    /** Fondo tintado muy suave para chips/banners de éxito. */
    val SuccessGreenBgLight     = Color(0xFFDEF7EC)
    /** Fondo tintado muy suave para fondos oscuros de éxito. */
    val SuccessGreenBgDark      = Color(0xFF14342A)
    /**
     * Same literal as SuccessGreenDark.
     */
    val SuccessGreenBorderLight = Color(0xFF84E1BC)
    val SuccessGreenBorderDark  = Color(0xFF2E6B52)

    // ─── Color de advertencia ─────────────────────────────────────────────────
    val WarningLight       = Color(0xFFFFF9C4)
    val WarningDark        = Color(0xFF3A2F14)
    val WarningAmberLight  = Color(0xFFE65100)
    val WarningAmberDark   = Color(0xFFFFB74D)
    /** Acento de información. */
    val InfoAccentLight    = Color(0xFF1D4ED8)
    val InfoAccentDark     = Color(0xFF7EB6FF)
    /** Rojo accent (egreso/deuda/gasto). */
    val DangerRedLight     = Color(0xFFC81E1E)
    val DangerRedDark      = Color(0xFFF8B4B4)
    /** Rojo accent tintado suave (fondos de banner de error). */
    val DangerRedBgLight         = Color(0xFFFDE8E8)
    val DangerRedBgDark          = Color(0xFF3A1C1C)

    // ─── Colores de estado — info ─────────────────────────────────────────────
    val InfoLight = Color(0xFFE3F2FD)
    val InfoDark  = Color(0xFF0D2A3F)

    // ─── Tints en superficie (ticket cards, filas) ───────────────────────────
    val TicketNeutralLight = Color(0xFFFFFFFF)
    val TicketNeutralDark  = Color(0xFF1E1E1E)
    val TicketInfoLight    = Color(0xFFE3F2FD)  // consistente con InfoLight
    val TicketInfoDark     = Color(0xFF0D2A3F)  // consistente con InfoDark
    /**
     * Ticket tints repeat the Info, Success and Warning literals as separate values; editing one
     * does not change its twin.
     */
    val TicketSuccessLight = Color(0xFFF1F8E9)
    val TicketSuccessDark  = Color(0xFF1B2F23)
    val TicketWarningLight = Color(0xFFFFF9C4)
    val TicketWarningDark  = Color(0xFF3A2F14)
    val TicketErrorLight   = Color(0xFFFDECEA)
    /**
     * Same literal as DangerRedBgDark.
     */
    val TicketErrorDark    = Color(0xFF3A1C1C)

    // ─── Items actualizados dialog ────────────────────────────────────────────
    val ItemNuevoLight       = Color(0xFFD3F4DE)  // tinte para ítems nuevos
    val ItemNuevoDark        = Color(0xFF1E3B27)
    val ItemActualizadoLight = Color(0xFFFFF0C2)  // tinte para actualizados
    val ItemActualizadoDark  = Color(0xFF3B2A00)

    // ─── Velo sobre fotos de producto ─────────────────────────────────────────
    // Oscurecimiento para legibilidad del texto sobre la foto.
    val FotoVeloSuave   = Color(0x40000000)   // alpha 0.25
    /**
     * Alpha is the top ARGB byte over black: 0x8C is 140/255 ≈ 0.55, and 0x40 above is 64/255 ≈
     * 0.25.
     */
    val FotoVelo        = Color(0x8C000000)   // alpha 0.55
    val FotoTextoSobreVelo = Color(0xFFFFFFFF)
    /**
     * White in both modes, with no Dark variant.
     */
    val FotoProductoFondo  = Color(0xFFFFFFFF)

    // ─── Estrella / favorito ──────────────────────────────────────────────────
    val FavoritoAmarillo  = Color(0xFFFFC107)
    /**
     * Star colors have no Dark variant; the same value applies in both modes.
     */
    val PrincipalEstrella = Color(0xFFF5A623)
}
