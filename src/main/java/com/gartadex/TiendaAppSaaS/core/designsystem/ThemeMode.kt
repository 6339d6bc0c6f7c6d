package com.gartadex.TiendaAppSaaS.core.designsystem

/**
 * The theme composable defaults to LIGHT, so SYSTEM must be requested explicitly.
 */
enum class ThemeMode {
    SYSTEM,  // Usa el ajuste del dispositivo
    LIGHT,   // Fuerza claro, ignora el dispositivo
    DARK     // Fuerza oscuro, ignora el dispositivo
}
