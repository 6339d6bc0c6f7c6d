package com.gartadex.TiendaAppSaaS.core.archivos

import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draganddrop.awtTransferable
import androidx.compose.ui.input.pointer.PointerIcon
import java.awt.Cursor
import java.awt.FileDialog
import java.awt.Frame
import java.awt.KeyboardFocusManager
import java.awt.datatransfer.DataFlavor
import java.io.File
import java.io.FilenameFilter
import java.math.BigDecimal
import java.math.MathContext
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import org.dhatim.fastexcel.reader.Cell
import org.dhatim.fastexcel.reader.CellType
import org.dhatim.fastexcel.reader.ReadableWorkbook

/** Implementación JVM: la importación de hojas de cálculo está disponible. */
val hojaCalculoDisponible: Boolean = true

/** Extensiones que el selector muestra; .xls se acepta solo para avisar que no se puede leer. */
private val EXTENSIONES = setOf("xlsx", "csv", "txt", "xls")

/** Tamaño máximo del archivo a importar (10 MB). */
private const val TAMANO_MAXIMO_BYTES = 10L * 1024 * 1024

suspend fun elegirHojaCalculo(): String? =
    withContext(Dispatchers.Swing) {
        // activeWindow may be null or not a Frame, and then the dialog opens without an owner.
        val ventana = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
        // Selector de archivos nativo del sistema.
        val dialogo = FileDialog(ventana as? Frame, "Elegir archivo de productos", FileDialog.LOAD).apply {
            // El filtro es solo orientativo: la validación real la hace leerHojaCalculo.
            filenameFilter = FilenameFilter { _, nombre ->
                nombre.substringAfterLast('.', "").lowercase() in EXTENSIONES
            }
            file = "*.xlsx;*.csv"
            // The LOAD dialog is modal, so this blocks until it closes. If it was cancelled, files
            // is empty and the result is null.
            isVisible = true
        }
        try { dialogo.files.firstOrNull()?.absolutePath } finally { dialogo.dispose() }
    }

suspend fun leerHojaCalculo(ruta: String): LecturaHoja =
    withContext(Dispatchers.IO) {
        val archivo = File(ruta)
        val ext = archivo.extension.lowercase()
        when {
            !archivo.isFile -> LecturaHoja.Error("No se encontró el archivo.")
            // Los .xls antiguos no se leen: se pide guardarlos como .xlsx.
            ext == "xls" -> LecturaHoja.Error(
                "Los archivos .xls antiguos no se pueden leer. Ábrelo en Excel y guárdalo como .xlsx.",
            )
            ext !in EXTENSIONES -> LecturaHoja.Error("Solo se pueden importar archivos .xlsx o .csv.")
            // Both size checks run before any read, and leerCsv loads the whole file into memory,
            // so the 10 MB cap bounds that buffer.
            archivo.length() == 0L -> LecturaHoja.Error("El archivo está vacío.")
            archivo.length() > TAMANO_MAXIMO_BYTES ->
                LecturaHoja.Error("El archivo pesa más de 10 MB.")
            else ->
                try {
                    val hojas =
                        if (ext == "xlsx") {
                            leerXlsx(archivo)
                        } else {
                            // Any non-xlsx extension that gets here (csv or txt) is parsed as CSV.
                            // It becomes one sheet named after the file.
                            listOf(HojaLeida(archivo.nameWithoutExtension, leerCsv(archivo)))
                        }
                    // A sheet is kept only if at least one cell has non-empty text.
                    val conDatos = hojas.filter { hoja -> hoja.filas.any { fila -> fila.any { it.texto.isNotEmpty() } } }
                    if (conDatos.isEmpty()) {
                        LecturaHoja.Error("El archivo no tiene datos.")
                    } else {
                        LecturaHoja.Lista(LibroLeido(archivo.name, conDatos, archivo.length()))
                    }
                } catch (
                    // También se capturan los Error (StackOverflowError, OOM), no solo las Exception.
                    @Suppress("TooGenericExceptionCaught") e: Throwable,
                ) {
                    LecturaHoja.Error("No se pudo leer el archivo. Verifica que sea un .xlsx o .csv válido.")
                }
        }
    }

// --- xlsx vía fastexcel, por streaming ---------------------------------------------------------

private fun leerXlsx(archivo: File): List<HojaLeida> =
    ReadableWorkbook(archivo).use { libro ->
        libro.sheets.toList().map { hoja ->
            val filas = ArrayList<List<CeldaLeida>>()
            // rowNum is 1-based. If rowNum is 5 and two rows are stored, two empty rows are added
            // first so this row lands at index 4.
            hoja.openStream().use { lector ->
                lector.forEach { fila ->
                    // Las filas que el lector salta (vacías en medio) se reponen aquí.
                    while (filas.size < fila.rowNum - 1) filas.add(emptyList())
                    // Each cell becomes CeldaLeida.VACIA when absent, and trailing empty cells are
                    // dropped, so a row's length ends at its last non-empty cell.
                    filas.add((0 until fila.cellCount).map { i -> fila.getCell(i)?.let(::celdaXlsx) ?: CeldaLeida.VACIA }.dropLastWhile { it.texto.isEmpty() })
                }
            }
            // Only trailing empty rows are removed. Empty rows in the middle stay, so list
            // positions keep matching sheet rows.
            HojaLeida(hoja.name, filas.dropLastWhile { it.isEmpty() })
        }
    }

private fun celdaXlsx(celda: Cell): CeldaLeida {
    // Número con 15 cifras significativas y sin ceros sobrantes, o null si el texto no es un número.
    fun numero(texto: String): String? =
        runCatching { BigDecimal(texto).round(MathContext(15)).stripTrailingZeros().toPlainString() }.getOrNull()

    val crudo = celda.rawValue?.trim().orEmpty()
    return when (celda.type) {
        // rawValue trae el valor de la celda sin formato de fecha ni moneda encima.
        CellType.NUMBER -> numero(crudo)?.let { CeldaLeida(it, true) } ?: CeldaLeida(crudo)
        // Raw booleans arrive as "1" or "0" (or "true"). Anything other than "1" or "true" becomes
        // FALSO.
        CellType.BOOLEAN -> CeldaLeida(if (crudo == "1" || crudo.equals("true", true)) "VERDADERO" else "FALSO")
        CellType.ERROR, CellType.EMPTY -> CeldaLeida.VACIA // #REF! y similares se importan como celda vacía
        // Fórmula con resultado numérico: el valor en caché, no la fórmula
        CellType.FORMULA -> numero(crudo)?.let { CeldaLeida(it, true) } ?: CeldaLeida(crudo)
        // STRING y DATETIME se leen como el usuario los ve; una fecha queda como texto.
        else -> CeldaLeida(celda.text?.trim().orEmpty())
    }
}

// --- CSV ---------------------------------------------------------------------------------------

private fun leerCsv(archivo: File): List<List<CeldaLeida>> {
    val bytes = archivo.readBytes()
    val texto =
        try {
            // This uses a strict decoder because String(bytes, UTF_8) would silently replace bad
            // bytes and never reach the windows-1252 fallback.
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString()
        } catch (e: CharacterCodingException) {
            // Si no es UTF-8 válido se lee como windows-1252.
            String(bytes, Charset.forName("windows-1252"))
        }.removePrefix("\uFEFF") // BOM de UTF-8: se descarta
    val separador = detectarSeparador(texto)
    val filas = partirCsv(texto, separador).map { fila -> fila.map { CeldaLeida(it.trim()) }.dropLastWhile { it.texto.isEmpty() } }
    return filas.dropLastWhile { it.isEmpty() }
}

/** Elige el separador que más celdas produce en las primeras 20 líneas. */
private fun detectarSeparador(texto: String): Char {
    val muestra = texto.lineSequence().take(20).joinToString("\n")
    // Each candidate scores the number of cell splits it causes in the sample. On a tie, maxBy
    // keeps the first candidate, so ';' beats ','. For "a;b,c", both score 1 and ';' is chosen.
    return listOf(';', ',', '\t', '|').maxBy { sep -> partirCsv(muestra, sep).sumOf { it.size - 1 } }
}

/** Parte el texto en filas y celdas respetando comillas: separadores y saltos de línea
 * dentro de comillas no parten la celda. */
private fun partirCsv(texto: String, sep: Char): List<List<String>> {
    val filas = ArrayList<List<String>>()
    var fila = ArrayList<String>()
    val celda = StringBuilder()
    var comillas = false
    var i = 0
    while (i < texto.length) {
        val c = texto[i]
        when {
            // Inside quotes, a doubled quote becomes one literal quote, and the extra i++ skips
            // the second one.
            comillas && c == '"' && texto.getOrNull(i + 1) == '"' -> {
                celda.append('"')
                i++
            }
            // Quote characters are never copied into the cell. They only switch quoted mode on or
            // off, wherever they appear.
            c == '"' -> comillas = !comillas
            !comillas && c == sep -> {
                fila.add(celda.toString())
                celda.clear()
            }
            !comillas && (c == '\n' || c == '\r') -> {
                // CRLF counts as a single line break, so Windows files don't produce empty rows in
                // between.
                if (c == '\r' && texto.getOrNull(i + 1) == '\n') i++
                fila.add(celda.toString())
                celda.clear()
                filas.add(fila)
                fila = ArrayList()
            }
            else -> celda.append(c)
        }
        i++
    }
    // This keeps a last row that has no final line break. Empty text, or text ending in a break,
    // adds nothing here.
    if (celda.isNotEmpty() || fila.isNotEmpty()) {
        fila.add(celda.toString())
        filas.add(fila)
    }
    return filas
}

// --- Arrastrar el archivo a la ventana --------------------------------------------------------

/**
 * Acepta un archivo arrastrado a la ventana y entrega su ruta a [onArchivo];
 * [enSobre] avisa si hay un arrastre encima.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
fun Modifier.soltarHojaCalculo(
    habilitado: Boolean,
    enSobre: (Boolean) -> Unit,
    onArchivo: (String) -> Unit,
): Modifier =
    composed {
        // rememberUpdatedState lets the target remembered once always call the latest callbacks.
        val sobre = rememberUpdatedState(enSobre)
        val recibir = rememberUpdatedState(onArchivo)
        val destino =
            remember {
                object : DragAndDropTarget {
                    override fun onEntered(event: DragAndDropEvent) = sobre.value(true)

                    override fun onExited(event: DragAndDropEvent) = sobre.value(false)

                    override fun onEnded(event: DragAndDropEvent) = sobre.value(false)

                    override fun onDrop(event: DragAndDropEvent): Boolean {
                        // The hover flag is cleared first so it resets even when the drop is
                        // rejected.
                        sobre.value(false)
                        val transferable = event.awtTransferable
                        if (!transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return false
                        // Solo se toma el primer archivo de la lista.
                        val archivo =
                            runCatching { transferable.getTransferData(DataFlavor.javaFileListFlavor) as? List<*> }
                                .getOrNull()
                                ?.filterIsInstance<File>()
                                ?.firstOrNull() ?: return false
                        recibir.value(archivo.absolutePath)
                        return true
                    }
                }
            }
        // Every drag is offered to the target, and onDrop filters. When disabled, the modifier is
        // returned unchanged.
        if (habilitado) dragAndDropTarget(shouldStartDragAndDrop = { true }, target = destino) else this
    }

/** Cursor para cambiar el ancho de una columna. */
val cursorAnchoColumna: PointerIcon = PointerIcon(Cursor(Cursor.E_RESIZE_CURSOR))
