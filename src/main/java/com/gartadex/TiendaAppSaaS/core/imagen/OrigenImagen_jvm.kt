/*
 * Gets image bytes on the desktop JVM from a native file dialog, the system clipboard, or a drop
 * onto a Compose element. The clipboard and drop paths share desdeTransferable, which takes a
 * copied or dropped image file as-is and otherwise encodes an AWT bitmap to PNG. Every file, from
 * any path, goes through leer, so only listed extensions within the size limit are read. The
 * dialog runs on the Swing thread and file reading runs on the IO dispatcher.
 */
package com.gartadex.TiendaAppSaaS.core.imagen

import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draganddrop.awtTransferable
import java.awt.FileDialog
import java.awt.Frame
import java.awt.Image
import java.awt.KeyboardFocusManager
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FilenameFilter
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext

/**
 * Extensions are compared in lowercase, so "PHOTO.JPG" matches.
 */
private val EXTENSIONES = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")
private fun esImagen(f: File) =
    f.isFile && f.extension.lowercase() in EXTENSIONES

// Foto máxima aceptada.
private const val TAMANIO_MAXIMO = 30L * 1024 * 1024

/**
 * Returns null for a non-image, for an empty file (length 0 is outside 1..TAMANIO_MAXIMO), or for
 * one above 30 MiB (31,457,280 bytes).
 */
private fun leer(f: File): ByteArray? =
    f.takeIf { esImagen(it) && it.length() in 1..TAMANIO_MAXIMO }?.readBytes()

suspend fun elegirImagenDelEquipo(): ByteArray? {
    // El diálogo nativo del sistema, abierto en el hilo de Swing.
    val archivo = withContext(Dispatchers.Swing) {
        // If the focused window is not a Frame, the dialog has a null owner.
        val ventana = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow as? Frame
        val dialogo = FileDialog(ventana, "Elegir imagen", FileDialog.LOAD).apply {
            // The filter sees only the name, so a file with no dot gets an empty extension and is
            // hidden.
            filenameFilter = FilenameFilter { _, nombre ->
                nombre.substringAfterLast('.', "").lowercase() in EXTENSIONES
            }
            // Además del filtro, el patrón de nombres con las extensiones.
            file = EXTENSIONES.joinToString(";") { "*.$it" }
            // A LOAD dialog blocks here until the user closes it, so files is read only after the
            // choice.
            isVisible = true
        }
        // dispose runs even if reading the selection throws, and a cancelled dialog gives no file,
        // so the function returns null.
        try { dialogo.files.firstOrNull() } finally { dialogo.dispose() }
    } ?: return null
    // The chosen file is checked again by leer, which also applies the size limit.
    return withContext(Dispatchers.IO) { leer(archivo) }
}

suspend fun imagenDelPortapapeles(): ByteArray? =
    withContext(Dispatchers.IO) {
        // Any exception while reading the clipboard becomes null.
        runCatching {
            desdeTransferable(Toolkit.getDefaultToolkit().systemClipboard.getContents(null))
        }.getOrNull()
    }

/// Saca la imagen de un `Transferable` del AWT. Sirve tanto para el
/// portapapeles como para lo que se suelta en el área.
private fun desdeTransferable(t: Transferable?): ByteArray? {
    t ?: return null
    // Un archivo imagen: se usa tal cual.
    if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        val archivos = t.getTransferData(DataFlavor.javaFileListFlavor) as? List<*>
        // Only the first file with an image extension is used. If leer rejects it, the result is
        // null and the bitmap is not tried.
        archivos?.filterIsInstance<File>()?.firstOrNull { esImagen(it) }?.let { return leer(it) }
    }
    // Un bitmap del portapapeles (captura de pantalla, por ejemplo):
    // se vuelca a PNG.
    if (t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
        val imagen = t.getTransferData(DataFlavor.imageFlavor) as? Image ?: return null
        // AWT returns -1 while the size is not yet known, and the check below rejects that.
        val ancho = imagen.getWidth(null)
        val alto = imagen.getHeight(null)
        if (ancho <= 0 || alto <= 0) return null
        // A BufferedImage is encoded directly. Any other Image is first drawn onto an ARGB copy of
        // the same size.
        val bmp = imagen as? BufferedImage
            ?: BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB).also {
                val g = it.createGraphics()
                g.drawImage(imagen, 0, 0, null)
                g.dispose()
            }
        // The PNG is built in memory and returned as its bytes.
        return ByteArrayOutputStream().use { out ->
            ImageIO.write(bmp, "png", out)
            out.toByteArray()
        }
    }
    return null
}

val origenImagenDisponible = true

@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.soltarImagen(
    habilitado: Boolean,
    enSobre: (Boolean) -> Unit,
    onImagen: (ByteArray) -> Unit,
): Modifier = composed {
    // The target below is created once by remember, so these holders let it call the latest
    // callbacks.
    val estaSobre = rememberUpdatedState(enSobre)
    val alSoltar = rememberUpdatedState(onImagen)

    val target = remember {
        object : DragAndDropTarget {
            override fun onEntered(event: DragAndDropEvent) { estaSobre.value(true) }
            override fun onExited(event: DragAndDropEvent) { estaSobre.value(false) }
            override fun onEnded(event: DragAndDropEvent) { estaSobre.value(false) }

            /**
             * Returning false tells Compose the drop was not accepted. The hover state is cleared
             * first either way.
             */
            override fun onDrop(event: DragAndDropEvent): Boolean {
                estaSobre.value(false)
                val bytes = runCatching { desdeTransferable(event.awtTransferable) }
                    .getOrNull() ?: return false
                alSoltar.value(bytes)
                return true
            }
        }
    }

    // When disabled, the modifier is returned unchanged and no target is registered. Every drag is
    // accepted at the start, and its content is judged only on drop.
    if (habilitado) this.dragAndDropTarget(shouldStartDragAndDrop = { true }, target = target)
    else this
}
