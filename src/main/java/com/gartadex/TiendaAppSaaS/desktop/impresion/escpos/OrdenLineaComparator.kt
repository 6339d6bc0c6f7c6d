/*
 * Orders ticket lines by orden ascending; a null orden counts as Int.MAX_VALUE, so those lines
 * sort last.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

class OrdenLineaComparator : Comparator<LineaTicket> {
    override fun compare(a: LineaTicket, b: LineaTicket): Int =
        compareValues(a.orden ?: Int.MAX_VALUE, b.orden ?: Int.MAX_VALUE)
}
