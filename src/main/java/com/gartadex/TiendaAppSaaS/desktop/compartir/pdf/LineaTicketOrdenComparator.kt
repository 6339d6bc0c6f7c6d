/*
 * Sorts ticket lines by their orden value in ascending order; a line with no orden counts as
 * Int.MAX_VALUE, so it goes after every numbered line.
 */
package com.gartadex.TiendaAppSaaS.desktop.compartir.pdf

import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.LineaTicket
import kotlin.comparisons.compareValues

internal class LineaTicketOrdenComparator : Comparator<LineaTicket> {
    override fun compare(
        a: LineaTicket,
        b: LineaTicket
    ): Int = compareValues(
        a.orden ?: Int.MAX_VALUE,
        b.orden ?: Int.MAX_VALUE
    )
}
