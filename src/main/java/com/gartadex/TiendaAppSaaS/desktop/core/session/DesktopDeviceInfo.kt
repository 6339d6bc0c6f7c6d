/*
 * Assembles the desktop DeviceInfo from a UUID kept in a properties file, a hostname and a
 * platform label taken from os.name. The mutex serialises calls on one instance, so concurrent
 * first calls cannot each generate and write a different UUID.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.session

import com.gartadex.TiendaAppSaaS.core.session.DeviceInfo
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import java.net.InetAddress
import java.nio.file.Path
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class DesktopDeviceInfo(
    path: Path = desktopSettingsDirectory().resolve("device.properties"),
) : DeviceInfoProvider {

    private val file = DesktopSettingsFile(path)
    private val mutex = Mutex()

    override suspend fun getDeviceInfo(): DeviceInfo = mutex.withLock {
        withContext(Dispatchers.IO) {
            // A missing or blank stored value makes a fresh random UUID, which is written back and
            // returned; later calls read the saved value.
            val uuid = file.read().getStringOrNull("device_uuid")
                ?.takeIf { it.isNotBlank() }
                ?: UUID.randomUUID().toString().also { file.write("device_uuid", it) }

            // The local host lookup runs only when neither variable is set, and "Escritorio" is
            // used if it throws.
            val hostname = System.getenv("COMPUTERNAME")
                ?: System.getenv("HOSTNAME")
                ?: runCatching { InetAddress.getLocalHost().hostName }.getOrDefault("Escritorio")

            val osName = System.getProperty("os.name")
            // Examples: "Windows 11" gives "Windows", "Mac OS X" gives "macOS", and "Linux" passes
            // through unchanged.
            val platform = when {
                osName.startsWith("Windows", ignoreCase = true) -> "Windows"
                osName.contains("Mac", ignoreCase = true) -> "macOS"
                else -> osName
            }

            DeviceInfo(
                uuid = uuid,
                os = platform,
                browser = null,
                deviceType = "Escritorio",
                deviceName = hostname,
            )
        }
    }
}
