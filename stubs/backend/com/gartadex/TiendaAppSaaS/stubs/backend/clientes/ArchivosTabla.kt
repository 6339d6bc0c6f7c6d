// Stand-in for the program's backend (the MiTienda API), which can't be had: the list exports of
// customers, supplier and account statements, made as real PDF (PDFBox) or XLSX (a plain
// SpreadsheetML zip) files from the stored data.
package com.gartadex.TiendaAppSaaS.stubs.backend.clientes

import io.ktor.http.ContentType
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Un archivo exportado: bytes, tipo y extensión. */
class ArchivoTabla(val bytes: ByteArray, val tipo: ContentType, val extension: String)

private val XLSX = ContentType("application", "vnd.openxmlformats-officedocument.spreadsheetml.sheet")

/** La tabla como PDF si [formato] es PDF; si no (EXCEL), como XLSX. */
fun archivoTabla(formato: String?, titulo: String, columnas: List<String>, filas: List<List<String>>): ArchivoTabla =
    if (formato.equals("PDF", ignoreCase = true)) ArchivoTabla(tablaPdf(titulo, columnas, filas), ContentType.Application.Pdf, "pdf")
    else ArchivoTabla(tablaXlsx(titulo, columnas, filas), XLSX, "xlsx")

/** Helvetica (WinAnsi) no tiene todos los caracteres: los que no, se cambian por '?'. */
private fun PDType1Font.apto(texto: String): String = buildString {
    for (c in texto) append(if (runCatching { encode(c.toString()) }.isSuccess) c else '?')
}

fun tablaPdf(titulo: String, columnas: List<String>, filas: List<List<String>>): ByteArray {
    val fuente = PDType1Font(Standard14Fonts.FontName.HELVETICA)
    val negrita = PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD)
    val pagina = PDRectangle(PDRectangle.A4.height, PDRectangle.A4.width)
    val margen = 36f
    val alto = 14f
    val ancho = (pagina.width - 2 * margen) / columnas.size.coerceAtLeast(1)
    PDDocument().use { doc ->
        var filaActual = 0
        do {
            val page = PDPage(pagina)
            doc.addPage(page)
            PDPageContentStream(doc, page).use { cs ->
                var y = pagina.height - margen
                fun linea(celdas: List<String>, f: PDType1Font, tam: Float) {
                    celdas.forEachIndexed { i, celda ->
                        var t = f.apto(celda)
                        while (t.isNotEmpty() && f.getStringWidth(t) / 1000 * tam > ancho - 4) t = t.dropLast(1)
                        cs.beginText(); cs.setFont(f, tam); cs.newLineAtOffset(margen + i * ancho, y); cs.showText(t); cs.endText()
                    }
                    y -= alto
                }
                linea(listOf(titulo), negrita, 13f)
                y -= 4
                linea(columnas, negrita, 9f)
                while (filaActual < filas.size && y > margen) {
                    linea(filas[filaActual], fuente, 9f)
                    filaActual++
                }
            }
        } while (filaActual < filas.size)
        val salida = ByteArrayOutputStream()
        doc.save(salida)
        return salida.toByteArray()
    }
}

private fun String.xml(): String = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

private fun celdaXlsx(texto: String): String {
    val numero = texto.toBigDecimalOrNull()
    val esNumero = numero != null && !(texto.length > 1 && texto.startsWith("0") && texto[1] != '.')
    return if (esNumero) "<c t=\"n\"><v>$texto</v></c>"
    else "<c t=\"inlineStr\"><is><t xml:space=\"preserve\">${texto.xml()}</t></is></c>"
}

fun tablaXlsx(titulo: String, columnas: List<String>, filas: List<List<String>>): ByteArray {
    val hoja = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>")
        append("<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>")
        (listOf(columnas) + filas).forEach { fila -> append("<row>"); fila.forEach { append(celdaXlsx(it)) }; append("</row>") }
        append("</sheetData></worksheet>")
    }
    val partes = linkedMapOf(
        "[Content_Types].xml" to "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/><Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/><Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/></Types>",
        "_rels/.rels" to "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>",
        "xl/workbook.xml" to "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"><sheets><sheet name=\"${titulo.take(31).replace(Regex("[\\\\/?*\\[\\]:]"), " ").xml()}\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>",
        "xl/_rels/workbook.xml.rels" to "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>",
        "xl/worksheets/sheet1.xml" to hoja,
    )
    val salida = ByteArrayOutputStream()
    ZipOutputStream(salida).use { zip ->
        partes.forEach { (nombre, contenido) ->
            zip.putNextEntry(ZipEntry(nombre)); zip.write(contenido.toByteArray(Charsets.UTF_8)); zip.closeEntry()
        }
    }
    return salida.toByteArray()
}
