/*
 * Fixed accent colors for the calendar, pairing a content color with a circle or background color
 * for visita, entrega, ambos and hoy; nothing here varies with the dark theme.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.graphics.Color

// Colores de acento fijos del calendario.
object CalendarioColors {
    val visitaContent = Color(0xFF4527A0)
    val visitaCircle = Color(0xFFD1C4E9)
    val entregaContent = Color(0xFF880E4F)
    val entregaCircle = Color(0xFFF48FB1)
    val ambosBg = Color(0xFFE0F2F1)
    val ambosContent = Color(0xFF004D40)
    val hoyBg = Color(0xFF1A237E)
    val hoyContent = Color(0xFFFFFFFF)
}
