package com.gartadex.TiendaAppSaaS.core.imagen

import java.awt.FileDialog
import java.awt.Frame
import java.awt.KeyboardFocusManager
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.Locale
import java.util.Properties
import java.util.logging.Logger
import javax.swing.JFileChooser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Extensiones de imagen que toma el buscador (sin importar mayúsculas). */
private val EXTENSIONES_BUSCADOR = setOf("webp", "jpg", "jpeg", "png", "gif", "bmp")

/** Profundidad máxima a la que baja el buscador para encontrar subcarpetas. */
private const val PROFUNDIDAD_MAXIMA = 4

/** En escritorio está disponible el selector de carpeta real del sistema operativo. */
val carpetasImagenesDisponible: Boolean = true

private val esMac = "mac" in System.getProperty("os.name").lowercase()

/**
 * Abre el selector nativo del sistema para elegir una carpeta; devuelve null si se cancela.
 */
suspend fun elegirCarpetaDelEquipo(): String? = withContext(Dispatchers.Swing) {
    // If the active window isn't a `Frame`, the owner is null and the dialog opens without a
    // parent.
    val ventana = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow as? Frame
    if (esMac) {
        // The property is global to the JVM, so its previous value is saved and restored in
        // `finally`; otherwise later `FileDialog`s would keep picking folders instead of files.
        val previo = System.getProperty("apple.awt.fileDialogForDirectories")
        System.setProperty("apple.awt.fileDialogForDirectories", "true")
        try {
            val dialogo = FileDialog(ventana, "Elegir carpeta de imágenes", FileDialog.LOAD)
            dialogo.isVisible = true
            // An empty `files` array means the dialog was cancelled, and that gives null; a
            // selection that isn't a directory is also rejected.
            try { dialogo.files.firstOrNull()?.takeIf { it.isDirectory }?.absolutePath } finally { dialogo.dispose() }
        } finally {
            if (previo == null) {
                System.clearProperty("apple.awt.fileDialogForDirectories")
            } else {
                System.setProperty("apple.awt.fileDialogForDirectories", previo)
            }
        }
    } else {
        val selector = JFileChooser()
        selector.dialogTitle = "Elegir carpeta de imágenes"
        selector.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        selector.isAcceptAllFileFilterUsed = false
        if (selector.showOpenDialog(ventana) == JFileChooser.APPROVE_OPTION) {
            selector.selectedFile?.absolutePath
        } else {
            null
        }
    }
}

/**
 * Recorre la carpeta hasta PROFUNDIDAD_MAXIMA niveles y conserva solo archivos con extensiones de
 * imagen; se omiten los nombres que empiezan con punto. Devuelve null si la carpeta no se puede leer.
 */
suspend fun leerCarpetaImagenes(ruta: String): LecturaCarpetaImagenes? = withContext(Dispatchers.IO) {
    val raiz = File(ruta)
    if (!raiz.isDirectory || !raiz.canRead()) return@withContext null
    val archivos = mutableListOf<ArchivoImagenLocal>()
    var subcarpetas = 0

    fun recorrer(carpeta: File, profundidad: Int) {
        // When `listFiles` returns null (an I/O error or no permission), that folder is skipped
        // silently rather than failing the whole read.
        val hijos = carpeta.listFiles() ?: return
        for (hijo in hijos) {
            if (hijo.name.startsWith(".")) continue
            if (hijo.isDirectory) {
                // The root is depth 0, so folders are entered down to depth 4. Folders found
                // inside a depth-4 folder are neither entered nor counted in `subcarpetas`.
                if (profundidad < PROFUNDIDAD_MAXIMA) {
                    subcarpetas++
                    recorrer(hijo, profundidad + 1)
                }
            } else if (hijo.extension.lowercase() in EXTENSIONES_BUSCADOR) {
                archivos += ArchivoImagenLocal(
                    ruta = hijo.absolutePath,
                    nombreArchivo = hijo.name,
                    bytes = hijo.length(),
                )
            }
        }
    }

    // `recorrer` returns Unit, so a successful walk yields non-null and builds the result. Any
    // throwable during the walk discards the partial list and returns null.
    runCatching { recorrer(raiz, profundidad = 0) }.getOrNull()?.let {
        LecturaCarpetaImagenes(
            nombre = raiz.name.ifBlank { raiz.absolutePath },
            archivos = archivos,
            subcarpetas = subcarpetas,
        )
    }
}

/** Lee una imagen de hasta 30 MB; devuelve null si no existe, está vacía, es mayor o no se puede leer. */
suspend fun leerArchivoImagen(ruta: String): ByteArray? = withContext(Dispatchers.IO) {
    runCatching {
        // 31_457_280 = 30 × 1024 × 1024. The lower bound of 1 rejects empty files before reading.
        File(ruta).takeIf { it.isFile && it.length() in 1L..31_457_280L }?.readBytes()
    }.getOrNull()
}

// Las carpetas guardadas se persisten con java.util.Properties.
private const val CLAVE_CARPETAS = "carpetas"
/**
 * Saves are serialized so that concurrent calls never interleave their temporary-file writes and
 * moves. Reads do not take this lock.
 */
private val escritura = Mutex()

// Archivo de configuración de la app, en la carpeta que corresponde a cada sistema operativo.
private fun archivoCarpetas(): Path {
    val sistema = System.getProperty("os.name").lowercase()
    val casa = System.getProperty("user.home")
    val directorio = when {
        sistema.startsWith("windows") ->
            Path.of(System.getenv("LOCALAPPDATA") ?: casa, "MiTienda")
        "mac" in sistema ->
            Path.of(casa, "Library", "Application Support", "MiTienda")
        else -> Path.of(casa, ".config", "MiTienda")
    }
    return directorio.resolve("buscador_imagenes.properties")
}

/** Las rutas viajan en una sola clave separadas por saltos de línea; ante cualquier error se devuelve una lista vacía. */
fun carpetasImagenesGuardadas(): List<String> =
    runCatching {
        val propiedades = Properties()
        val archivo = archivoCarpetas()
        if (Files.exists(archivo)) {
            Files.newInputStream(archivo).use { propiedades.load(it) }
        }
        propiedades.getProperty(CLAVE_CARPETAS).orEmpty()
            .split('\n')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
    }.getOrDefault(emptyList())

/**
 * La escritura va fuera del hilo principal porque toca el disco, y se escribe en un archivo
 * temporal que luego se mueve al destino de forma atómica: si la app se apaga a mitad de la
 * escritura, el archivo anterior no queda a medio truncar.
 */
suspend fun guardarCarpetasImagenes(rutas: List<String>) {
    escritura.withLock {
        withContext(Dispatchers.IO) {
            try {
                val archivo = archivoCarpetas()
                val propiedades = Properties()
                // The value is joined with '\n' to match the split in `carpetasImagenesGuardadas`.
                // A path containing a newline would come back as two entries.
                propiedades.setProperty(CLAVE_CARPETAS, rutas.distinct().joinToString("\n"))
                Files.createDirectories(archivo.toAbsolutePath().parent)
                // The temporary file is created in the destination folder, so `ATOMIC_MOVE` stays
                // on one filesystem. A move that isn't supported throws and ends in the logged
                // warning.
                val temporal = Files.createTempFile(
                    archivo.toAbsolutePath().parent,
                    archivo.fileName.toString(),
                    ".tmp",
                )
                try {
                    Files.newOutputStream(temporal).use { propiedades.store(it, null) }
                    Files.move(
                        temporal,
                        archivo,
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING,
                    )
                } finally {
                    // After a successful move the temporary file no longer exists, so this only
                    // removes leftovers from a failed write or move.
                    Files.deleteIfExists(temporal)
                }
            } catch (e: Exception) {
                // Si no se puede guardar, solo se registra un aviso.
                Logger.getLogger("CarpetasImagenes")
                    .warning("No se pudieron guardar las carpetas del buscador de imágenes")
            }
        }
    }
}
