package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException

/**
 * Envía el ticket de prueba a [impresora] por su conexión en este equipo.
 * Lanza [ImpresoraException] si la impresora no tiene una conexión válida.
 * Los bytes dependen de `esGenerica` y los genera [bytesTicketPrueba].
 */
internal suspend fun ImpresoraTicketsDesktop.imprimirTicketPrueba(impresora: ImpresoraGuardada) {
    // Checked before any bytes are built, so a printer with no connection here fails fast with
    // ImpresoraException.
    val conexion = impresora.conexion
        ?: throw ImpresoraException("La impresora no tiene una conexión válida en este equipo.")
    val bytes = bytesTicketPrueba(impresora.esGenerica)
    TransporteImpresion.enviar(conexion, bytes)
}
