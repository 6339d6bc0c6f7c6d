package com.gartadex.TiendaAppSaaS.desktop.core.errores

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.window.DefaultWindowExceptionHandlerFactory
import androidx.compose.ui.window.WindowExceptionHandler
import androidx.compose.ui.window.WindowExceptionHandlerFactory
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import java.nio.file.Files
import java.util.logging.FileHandler
import java.util.logging.Level
import java.util.logging.Logger
import java.util.logging.SimpleFormatter

/**
 * Registra los errores no capturados: los de cualquier hilo y los de las ventanas de Compose.
 * Se escriben en el log de la aplicación y en `errores.log` dentro del directorio de ajustes.
 */
@OptIn(ExperimentalComposeUiApi::class)
object RegistroErrores {
    private val log = Logger.getLogger(RegistroErrores::class.java.name)

    /** Instala el registro de errores para todos los hilos. Se llama antes de crear Koin y la ventana. */
    fun instalarEnHilos() {
        runCatching {
            val carpeta = Files.createDirectories(desktopSettingsDirectory())
            log.addHandler(
                FileHandler(carpeta.resolve("errores.log").toString(), true).apply { formatter = SimpleFormatter() },
            )
        }.onFailure { log.log(Level.WARNING, "No se pudo abrir errores.log", it) }
        val anterior = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { hilo, error ->
            log.log(Level.SEVERE, "Error no capturado en el hilo ${hilo.name}", error)
            anterior?.uncaughtException(hilo, error)
        }
    }

    /** Errores de las ventanas: se registran y luego se muestran con el manejador por defecto. */
    val fabricaVentana: WindowExceptionHandlerFactory = WindowExceptionHandlerFactory { ventana ->
        val porDefecto = DefaultWindowExceptionHandlerFactory.exceptionHandler(ventana)
        WindowExceptionHandler { error ->
            log.log(Level.SEVERE, "Error no capturado en la ventana", error)
            porDefecto.onException(error)
        }
    }
}
