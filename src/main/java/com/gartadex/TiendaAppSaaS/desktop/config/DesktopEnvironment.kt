/*
 * Describes the backend server the desktop app talks to. An instance can only be built through
 * fromUrl, which checks and normalizes the URL and picks a display name. The normalized URL then
 * drives the window title and a per-server session file path, so URLs that normalize to the same
 * value share one session file.
 */
package com.gartadex.TiendaAppSaaS.desktop.config

import java.net.URI
import java.nio.file.Path
import java.security.MessageDigest
import java.util.Locale

data class DesktopEnvironment private constructor(
    val apiBaseUrl: String,
    val name: String
) {
    /**
     * The authority is the host plus any explicit port, for example "localhost:8080" for the local
     * server.
     */
    val windowTitle: String =
        "MiTienda — $name (${URI(apiBaseUrl).authority})"

    // One session file per server, keyed by the SHA-256 of its base URL.
    fun sessionFile(settingsDirectory: Path): Path {
        // The hex encoding gives 64 lowercase characters, which works as a directory name whatever
        // the URL contains.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(apiBaseUrl.toByteArray(Charsets.UTF_8))
            .joinToString(separator = "") { byte -> "%02x".format(byte) }

        return settingsDirectory
            .resolve("servers")
            .resolve(digest)
            .resolve("session.properties")
    }

    companion object {
        private const val PRODUCTION_URL =
            "https://tiendaappsaas-production.up.railway.app/api/"

        private const val LOCAL_URL =
            "http://localhost:8080/api/"

        /**
         * Both are built when the companion object is initialized, so a constant that fails
         * validation would throw at that point.
         */
        val Production = fromUrl(PRODUCTION_URL)
        val Local = fromUrl(LOCAL_URL)

        fun fromUrl(value: String): DesktopEnvironment {
            val normalizedValue = value.trim()

            val uri = URI(normalizedValue.trimEnd('/') + "/")

            require(
                uri.scheme in listOf("http", "https") &&
                        !uri.host.isNullOrBlank() &&
                        uri.userInfo == null &&
                        uri.query == null &&
                        uri.fragment == null
            ) {
                "La URL del backend debe ser HTTP o HTTPS, sin credenciales, query ni fragmento"
            }

            // Rebuilds the URI without user info, query or fragment and with a lowercase host. A
            // port of -1 stays out of the string.
            val normalizedUrl = URI(
                uri.scheme,
                null,
                uri.host.lowercase(Locale.ROOT),
                uri.port,
                uri.path,
                null,
                null
            ).toASCIIString()

            val name = when {
                // Comparing after normalization means a production URL with an uppercase host or
                // extra trailing slashes still counts as production.
                normalizedUrl == PRODUCTION_URL -> "Producción"
                uri.host.lowercase(Locale.ROOT) in listOf("localhost", "127.0.0.1", "[::1]") -> "Local"
                else -> "Servidor personalizado"
            }

            return DesktopEnvironment(
                apiBaseUrl = normalizedUrl,
                name = name
            )
        }
    }
}
