/*
 * Stores the session store as a single encoded property in a desktop settings file and reads it
 * back. `read` decodes the current key and, only when that yields `Vacio`, migrates a legacy
 * single-session JSON value, rewriting it in the new format. `write` runs on the IO dispatcher and
 * always removes the legacy key, clearing both keys when given null.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.session

import com.gartadex.TiendaAppSaaS.core.network.HttpClientFactory
import com.gartadex.TiendaAppSaaS.core.session.AlmacenSesiones
import com.gartadex.TiendaAppSaaS.core.session.AlmacenSesionesCodec
import com.gartadex.TiendaAppSaaS.core.session.LecturaAlmacen
import com.gartadex.TiendaAppSaaS.core.session.StoredSession
import com.gartadex.TiendaAppSaaS.core.session.TokenStorage
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Almacén de sesiones en `session.properties` del directorio de ajustes de escritorio,
 * serializado con [AlmacenSesionesCodec].
 */
internal class DesktopTokenStorage(
    path: Path = desktopSettingsDirectory().resolve("session.properties"),
) : TokenStorage {

    private val file = DesktopSettingsFile(path)

    override fun read(): LecturaAlmacen {
        val settings = file.read()
        val leido = AlmacenSesionesCodec.leer(settings.getStringOrNull(CLAVE_ALMACEN))
        // Any other result is returned as is, so migration runs only when the current key yields
        // nothing.
        if (leido !is LecturaAlmacen.Vacio) return leido
        // Migración: sesión única del formato anterior.
        return migrarSesionAnterior(settings.getStringOrNull(CLAVE_SESION_ANTERIOR))
            ?: LecturaAlmacen.Vacio
    }

    private fun migrarSesionAnterior(json: String?): LecturaAlmacen.Leido? {
        // Unparseable legacy JSON becomes null instead of throwing, so `read` falls back to
        // `Vacio`.
        val anterior = json
            ?.let { runCatching { HttpClientFactory.json.decodeFromString(StoredSession.serializer(), it) }.getOrNull() }
            ?: return null
        val almacen = AlmacenSesionesCodec.desdeSesionAnterior(anterior) ?: return null
        // Persiste el formato nuevo y retira la clave vieja (best-effort).
        runCatching {
            // The migrated store is returned for this read even if this update throws.
            file.update(mapOf(CLAVE_ALMACEN to AlmacenSesionesCodec.escribir(almacen)), setOf(CLAVE_SESION_ANTERIOR))
        }
        return LecturaAlmacen.Leido(almacen)
    }

    override suspend fun write(almacen: AlmacenSesiones?) = withContext(Dispatchers.IO) {
        if (almacen == null) {
            // Removing the legacy key too stops a later `read` from migrating an old session back
            // after clearing.
            file.update(emptyMap(), setOf(CLAVE_ALMACEN, CLAVE_SESION_ANTERIOR))
        } else {
            file.update(mapOf(CLAVE_ALMACEN to AlmacenSesionesCodec.escribir(almacen)), setOf(CLAVE_SESION_ANTERIOR))
        }
    }

    private companion object {
        const val CLAVE_ALMACEN = "almacen_sesiones"

        /** Clave del formato anterior (una sola sesión), leída solo para migrar. */
        const val CLAVE_SESION_ANTERIOR = "session"
    }
}
