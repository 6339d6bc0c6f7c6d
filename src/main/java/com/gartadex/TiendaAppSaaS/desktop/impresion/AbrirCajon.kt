package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos

/**
 * Envía el pulso de apertura del cajón conectado a la impresora.
 */
internal suspend fun abrirCajon(conexion: ConexionImpresora) {
    // Sends only the drawer pulse bytes and builds no ticket content.
    TransporteImpresion.enviar(conexion, TicketVentaEscPos.KICK_CAJON)
}
