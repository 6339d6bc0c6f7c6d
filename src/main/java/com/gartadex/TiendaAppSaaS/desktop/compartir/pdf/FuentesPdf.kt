/*
 * Chooses one pair of standard-14 PDF fonts, Courier when monospaced and Helvetica otherwise, and
 * provides text cleaning and width measurement with them. medir cleans the text through limpiar
 * before measuring, so widths match the text that is actually drawn.
 */
package com.gartadex.TiendaAppSaaS.desktop.compartir.pdf

import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

/** Fuentes disponibles y utilidades de texto compartidas por los lienzos. */
class FuentesPdf(monoespaciada: Boolean) {
    val normal: PDType1Font =
        PDType1Font(if (monoespaciada) Standard14Fonts.FontName.COURIER else Standard14Fonts.FontName.HELVETICA)
    val negrita: PDType1Font =
        PDType1Font(if (monoespaciada) Standard14Fonts.FontName.COURIER_BOLD else Standard14Fonts.FontName.HELVETICA_BOLD)

    fun de(bold: Boolean): PDType1Font = if (bold) negrita else normal

    /** Reemplaza los caracteres no representables por la fuente base por '?'. */
    fun limpiar(s: String, bold: Boolean): String {
        val font = de(bold)
        return buildString {
            for (c in s) {
                // A character is kept when the font can encode it; any exception from encode turns
                // it into '?'. Spaces are kept without testing.
                append(if (c == ' ' || runCatching { font.encode(c.toString()) }.isSuccess) c else '?')
            }
        }
    }

    /**
     * getStringWidth returns thousandths of the font size, so a width of 500 at size 10 gives 5
     * points.
     */
    fun medir(s: String, size: Float, bold: Boolean = false): Float =
        de(bold).getStringWidth(limpiar(s, bold)) / 1000f * size
}
