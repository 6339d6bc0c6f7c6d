package com.gartadex.TiendaAppSaaS.desktop.core.archivos

import java.awt.FileDialog
import java.awt.Frame
import java.awt.KeyboardFocusManager
import java.io.File
import java.io.FilenameFilter
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext

/** Tipos de archivo que se guardan con el diálogo "guardar como". */
enum class TipoArchivo(val extension: String) {
    PDF("pdf"),
    EXCEL("xlsx"),
    PNG("png"),
}

/**
 * Pide al usuario dónde guardar [contenido] y lo escribe. Devuelve false si el usuario cancela;
 * si la escritura falla lanza una excepción con [etiquetaError].
 */
suspend fun guardarArchivoComo(
    nombreSugerido: String,
    contenido: ByteArray,
    tipo: TipoArchivo,
    etiquetaError: String,
): Boolean {
    val destino = withContext(Dispatchers.Swing) {
        // activeWindow may be null or not a Frame, and then the dialog opens without an owner.
        val ventana = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
        val dialogo = FileDialog(ventana as? Frame, "Guardar archivo", FileDialog.SAVE).apply {
            filenameFilter = FilenameFilter { _, nombre -> nombre.endsWith(".${tipo.extension}", ignoreCase = true) }
            file = nombreConExtension(nombreSugerido, tipo)
            // The SAVE dialog is modal; files is empty when it was cancelled.
            isVisible = true
        }
        try { dialogo.files.firstOrNull() } finally { dialogo.dispose() }
    } ?: return false
    val archivo = File(destino.parentFile, nombreConExtension(destino.name, tipo))
    withContext(Dispatchers.IO) {
        try {
            archivo.writeBytes(contenido)
        } catch (e: IOException) {
            throw IOException(etiquetaError, e)
        }
    }
    return true
}

/** Guarda un PDF con el diálogo "guardar como". */
suspend fun guardarPdfComo(
    nombreSugerido: String,
    contenido: ByteArray,
    etiquetaError: String = "No se pudo guardar el PDF",
): Boolean {
    return guardarArchivoComo(nombreSugerido, contenido, TipoArchivo.PDF, etiquetaError)
}

/** Escribe un PDF en [path]; si la escritura falla lanza una excepción con [etiquetaError]. */
fun escribirPdf(path: Path, bytes: ByteArray, etiquetaError: String) {
    try {
        path.parent?.let { Files.createDirectories(it) }
        Files.write(path, bytes)
    } catch (e: IOException) {
        throw IOException(etiquetaError, e)
    }
}

/** Igual que [escribirPdf], llamado sobre la ruta de destino. */
@JvmName("escribirPdfEnRuta")
fun Path.escribirPdf(bytes: ByteArray, etiquetaError: String) = escribirPdf(this, bytes, etiquetaError)

private fun nombreConExtension(nombre: String, tipo: TipoArchivo): String =
    if (nombre.endsWith(".${tipo.extension}", ignoreCase = true)) nombre else "$nombre.${tipo.extension}"
