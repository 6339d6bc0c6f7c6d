package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Información del sistema operativo que el módulo de impresión necesita conocer.
 *
 * Centraliza la detección para no repetirla en cada pantalla.
 */
object SistemaImpresion {

    /** `true` cuando el equipo donde corre la app es Windows. */
    val esWindows: Boolean = System.getProperty("os.name")
        .lowercase(Locale.ROOT)
        .startsWith("windows")

    /** Etiqueta legible de la cola de impresión según el sistema operativo. */
    val etiquetaCola: String get() = if (esWindows) "Windows" else "Sistema"

    /** Indica si la app se está ejecutando en modo desarrollo (sin empaquetar con jpackage). */
    val modoDesarrollo: Boolean = System.getProperty("jpackage.app-path") == null

    /** Carpeta donde se guardan los tickets de depuración, junto al resto de la configuración. */
    val carpetaTickets: Path
        get() = desktopSettingsDirectory().resolve("tickets-depuracion")

    /** Abre en el explorador del sistema la carpeta de tickets de depuración (la crea si falta). */
    suspend fun abrirCarpetaTickets() = withContext(Dispatchers.IO) {
        runCatching { java.awt.Desktop.getDesktop().open(Files.createDirectories(carpetaTickets).toFile()) }
    }
}
