package com.gartadex.TiendaAppSaaS.desktop.feature.avisos

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.CopiaLocalAvisos
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Copia local de los avisos en el escritorio (JVM), guardada como JSON en [archivo].
 * Una entrada por clave para no mezclar avisos entre claves distintas.
 *
 * Degradación silenciosa: cualquier fallo de E/S se registra en log y no detiene la
 * ejecución.
 */
class DesktopCopiaLocalAvisos(private val archivo: Path) : CopiaLocalAvisos {

    /**
     * Unknown fields are ignored and invalid values fall back to defaults, so a file with extra or
     * mismatched fields still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
    /**
     * guardar rewrites the whole file from a fresh read, so without this lock two concurrent saves
     * could each drop the other's key.
     */
    private val mutex = Mutex()
    private val log = Logger.getLogger(this::class.java.name)

    /**
     * Returns null when the key is missing, or when the file is absent or unreadable.
     */
    override suspend fun leer(clave: String): List<Aviso>? = mutex.withLock {
        withContext(Dispatchers.IO) {
            leerTodo()[clave]
        }
    }

    override suspend fun guardar(clave: String, avisos: List<Aviso>) {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                try {
                    // This replaces any earlier list for the same key. If the file could not be
                    // read, the result holds only this key, and the write drops the rest.
                    val todo = leerTodo() + (clave to avisos)
                    Files.createDirectories(archivo.parent)
                    // Se escribe en un temporal y se mueve de forma atómica sobre el archivo final
                    val temporal = archivo.resolveSibling(archivo.fileName.toString() + ".tmp")
                    Files.writeString(temporal, json.encodeToString(todo))
                    // If the file system cannot move atomically, this throws, and the save is only
                    // logged.
                    Files.move(
                        temporal,
                        archivo,
                        StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE,
                    )
                } catch (e: Exception) {
                    log.warning("No se pudo guardar la copia local de notas: ${e.message}")
                }
            }
        }
    }

    /**
     * Read or decode failures give an empty map rather than an exception.
     */
    private fun leerTodo(): Map<String, List<Aviso>> = try {
        if (Files.exists(archivo)) {
            val texto = Files.readString(archivo)
            json.decodeFromString<Map<String, List<Aviso>>>(texto)
        } else emptyMap()
    } catch (e: Exception) {
        log.warning("No se pudo leer la copia local de notas: ${e.message}")
        emptyMap()
    }
}
