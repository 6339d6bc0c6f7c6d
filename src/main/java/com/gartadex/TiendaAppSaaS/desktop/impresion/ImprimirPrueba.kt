package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos

/**
 * Envía a [conexion] la página de prueba estándar.
 */
internal suspend fun imprimirPrueba(conexion: ConexionImpresora) {
    // This page ignores the printer's esGenerica setting and needs only a connection.
    TransporteImpresion.enviar(conexion, TicketVentaEscPos.paginaPrueba())
}
