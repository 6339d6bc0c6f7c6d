/*
 * Keeps one downloaded profile photo per user id in a local folder and publishes a map of user id
 * to file URI. The map starts from the files already in the folder. descargar and borrar change
 * the disk first and then the map, both under one mutex, so they never interleave. Files are named
 * with the user id and an underscore as prefix, which the lookups use to find a user's files and
 * strip the prefix.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.imagen

import com.gartadex.TiendaAppSaaS.core.imagen.FotoPerfilLocal
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.time.Duration
import java.util.logging.Logger
import kotlin.io.path.listDirectoryEntries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Caché local de las fotos de perfil. Cada imagen se guarda en `{usuarioId}_{nombre}`.
 * Una sola foto por cuenta: al guardar una nueva se borra la anterior.
 */
class FotoPerfilLocalDesktop(private val carpeta: Path) : FotoPerfilLocal {
    private val mutex = Mutex()

    /**
     * Built lazily, so no client exists until the first download.
     */
    private val cliente: HttpClient by lazy {
        HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build()
    }

    // Partimos de lo que ya hay en disco (ficheros `{usuarioId}_{nombre}`).
    private val _fotos = MutableStateFlow(leerCarpeta())

    override val fotos: StateFlow<Map<Long, String>> = _fotos.asStateFlow()

    /**
     * For user 42 and file "42_a.png" this returns "a.png".
     */
    override fun nombreGuardado(usuarioId: Long): String? =
        archivosDe(usuarioId).firstOrNull()
            ?.fileName?.toString()
            ?.removePrefix("${usuarioId}_")

    /** Baja [url] y la guarda como `{usuarioId}_{nombre}`. Borra la foto previa distinta. */
    override suspend fun descargar(usuarioId: Long, nombre: String, url: String) = mutex.withLock {
        withContext(Dispatchers.IO) {
            // Same name already on disk means no request is made.
            if (nombreGuardado(usuarioId) == nombre) return@withContext   // ya descargada
            try {
                val respuesta = cliente.send(
                    HttpRequest.newBuilder(URI(url)).timeout(Duration.ofSeconds(30)).GET().build(),
                    HttpResponse.BodyHandlers.ofByteArray(),
                )
                // A non-2xx status or an empty body leaves the previous photo and the map as they
                // were.
                if (respuesta.statusCode() !in 200..299 || respuesta.body().isEmpty()) return@withContext
                Files.createDirectories(carpeta)
                val destino = carpeta.resolve("${usuarioId}_${nombreSeguro(nombre)}")
                // The temp file sits in the same folder so the atomic move stays on one file
                // system, and the destination never holds a partly written image.
                val tmp = Files.createTempFile(carpeta, "foto", ".tmp")
                Files.write(tmp, respuesta.body())
                Files.move(
                    tmp, destino,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE,
                )
                // Una sola foto por cuenta: fuera las anteriores.
                archivosDe(usuarioId).filter { it != destino }.forEach { Files.deleteIfExists(it) }
                // The map changes only after the new file is in place and older ones are removed.
                _fotos.update { it + (usuarioId to destino.toUri().toString()) }
            } catch (e: Exception) {
                Logger.getLogger(javaClass.name)
                    .warning("No se pudo guardar la foto de perfil: ${e.message}")
            }
        }
    }

    override suspend fun borrar(usuarioId: Long) = mutex.withLock {
        withContext(Dispatchers.IO) {
            // Deletion errors are swallowed, and the entry is removed from the map anyway.
            runCatching { archivosDe(usuarioId).forEach { Files.deleteIfExists(it) } }
            _fotos.update { it - usuarioId }
        }
    }

    private fun archivosDe(usuarioId: Long): List<Path> = runCatching {
        // The underscore in the glob keeps user 4 from matching "42_x.png".
        if (Files.isDirectory(carpeta)) carpeta.listDirectoryEntries("${usuarioId}_*") else emptyList()
    }.getOrDefault(emptyList())

    private fun leerCarpeta(): Map<Long, String> = runCatching {
        if (!Files.isDirectory(carpeta)) return@runCatching emptyMap<Long, String>()
        carpeta.listDirectoryEntries()
            .mapNotNull { f ->
                f.fileName.toString().substringBefore('_', "").toLongOrNull()
                    ?.let { it to f.toUri().toString() }
            }
            .toMap()
    }.getOrDefault(emptyMap())

    /**
     * Slashes and backslashes become underscores, so the name cannot add subdirectories under the
     * folder.
     */
    private fun nombreSeguro(nombre: String): String = nombre.replace('/', '_').replace('\\', '_')
}

/** Carpeta fotos_perfil/ dentro de directorioServidor. */
fun desktopFotoPerfilModule(directorioServidor: Path): Module = module {
    // A single instance means every caller shares one mutex and one map.
    single<FotoPerfilLocal> {
        FotoPerfilLocalDesktop(directorioServidor.resolve("fotos_perfil"))
    }
}
