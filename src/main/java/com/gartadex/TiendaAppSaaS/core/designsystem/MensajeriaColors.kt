package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Colores de marca de los canales de mensajería (WhatsApp, Telegram, correo) con su fondo tenue.
 */
object MensajeriaColors {
    val whatsApp = Color(0xFF25D366)
    val whatsAppFondo = Color(0x1F25D366)
    val telegram = Color(0xFF229ED9)
    val telegramFondo = Color(0x1F229ED9)
    val correo = Color(0xFF5F6368)
    val correoFondo = Color(0x1F5F6368)
}
