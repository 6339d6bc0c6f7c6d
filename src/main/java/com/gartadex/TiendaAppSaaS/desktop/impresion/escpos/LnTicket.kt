package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import java.io.ByteArrayOutputStream

/** Escribe [linea] y un salto de línea en [out], con el juego de caracteres del ticket. */
internal fun ln(out: ByteArrayOutputStream, linea: String) {
    out.write((linea + "\n").toByteArray(TicketVentaEscPos.CHARSET))
}
