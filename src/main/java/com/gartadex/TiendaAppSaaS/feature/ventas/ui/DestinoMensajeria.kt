package com.gartadex.TiendaAppSaaS.feature.ventas.ui

/**
 * Destino de mensajería elegido por el usuario.
 */
internal enum class DestinoMensajeria(val nombre: String) {
    /**
     * Private to this file, so no other file can reference these destinations.
     */
    WHATSAPP("WhatsApp"),
    TELEGRAM("Telegram"),
}
