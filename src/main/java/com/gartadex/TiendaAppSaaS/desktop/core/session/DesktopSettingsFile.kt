/*
 * Reads and rewrites a Java properties file at one path, exposing its contents as
 * PropertiesSettings. Each read loads a fresh snapshot, and each update reloads the file, applies
 * removals and then sets, and replaces the whole file through a temporary file created beside it.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.session

import com.russhwolf.settings.PropertiesSettings
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.util.Properties

class DesktopSettingsFile(private val path: Path) {

    /**
     * A missing file yields empty settings rather than an error.
     */
    fun read(): PropertiesSettings = PropertiesSettings(Properties().also { props ->
        if (Files.exists(path)) {
            Files.newInputStream(path).use { props.load(it) }
        }
    })

    fun write(key: String, value: String) = update(mapOf(key to value))

    /**
     * A key listed in both remove and set ends up set, because removals run first.
     */
    fun update(set: Map<String, String>, remove: Set<String> = emptySet()) {
        val properties = Properties()
        if (Files.exists(path)) {
            Files.newInputStream(path).use { properties.load(it) }
        }
        val settings = PropertiesSettings(properties)
        remove.forEach(settings::remove)
        set.forEach { (key, value) -> settings.putString(key, value) }

        val output = ByteArrayOutputStream()
        properties.store(output, null)
        val bytes = output.toByteArray()
        val parent = path.toAbsolutePath().parent
        Files.createDirectories(parent)
        // Se escribe en un temporal y se mueve de forma atómica para no dejar el archivo a medias.
        val temp = Files.createTempFile(parent, path.fileName.toString(), ".tmp")
        try {
            FileChannel.open(temp, StandardOpenOption.WRITE).use { channel ->
                val buffer = ByteBuffer.wrap(bytes)
                // A single write call may not drain the buffer, hence the loop; force then flushes
                // the bytes to disk before the move.
                while (buffer.hasRemaining()) channel.write(buffer)
                channel.force(true)
            }
            Files.move(
                temp,
                path.toAbsolutePath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING,
            )
        } finally {
            // After a successful move the temporary file no longer exists, so this only deletes it
            // when writing or moving failed.
            Files.deleteIfExists(temp)
        }
    }
}
