package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

/**
 * Variantes visuales para mensajes de tipo [OverlayType.INFO].
 */
enum class OverlayInfoVariant {
    /** Variante neutral. */
    NEUTRAL,

    /** Variante azul. */
    BLUE
}
