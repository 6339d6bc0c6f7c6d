/*
 * Adapts a byte buffer into a string consumer: each invocation passes the line and that buffer to
 * ln.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import java.io.ByteArrayOutputStream

private class TicketLnWriterA(
    private val out: ByteArrayOutputStream,
) : (String) -> Unit {
    override fun invoke(linea: String) {
        ln(out, linea)
    }
}
