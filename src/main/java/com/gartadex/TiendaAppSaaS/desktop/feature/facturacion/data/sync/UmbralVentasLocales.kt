/*
 * Keeps an integer limit on local sales for each company, keyed by the session's empresaId.
 * actual() answers from memory and reads the properties file only on a first lookup. refrescar()
 * fetches the remote configuration and writes the file when the value changes. Both return 0 when
 * no company is in session.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

class UmbralVentasLocales(
    directorioServidor: Path,
    private val sessionManager: SessionManager,
    private val configuracionVentasRepository: ConfiguracionVentasRepository,
) {
    private val archivo = DesktopSettingsFile(directorioServidor.resolve("ventas_locales.properties"))
    /**
     * Once a company has an entry, actual() never rereads the file for it.
     */
    private val enMemoria = ConcurrentHashMap<Long, Int>()

    private fun clave(empresaId: Long) = "maxVentasLocal.$empresaId"

    fun actual(): Int {
        val empresaId = sessionManager.userInfo.value?.empresaId ?: return 0
        return enMemoria.getOrPut(empresaId) {
            // A missing key or unparsable text yields 0, and that 0 is cached.
            archivo.read().getStringOrNull(clave(empresaId))?.toIntOrNull() ?: 0
        }
    }

    suspend fun refrescar(): Int {
        val empresaId = sessionManager.userInfo.value?.empresaId ?: return 0
        return try {
            val dto = configuracionVentasRepository.obtener()
            // A negative remote value such as -5 is clamped to 0.
            val valor = dto.maxVentasLocal.coerceAtLeast(0)
            // Persist only when the value changed
            if (enMemoria.put(empresaId, valor) != valor) {
                // On the first refresh for a company, put returns null, so the value is written
                // even if the file already holds it.
                archivo.write(clave(empresaId), valor.toString())
            }
            valor
        } catch (ce: CancellationException) {
            // Rethrown so that the fallback below does not swallow cancellation.
            throw ce
        } catch (_: Exception) {
            // Fall back to the cached or stored value
            actual()
        }
    }
}
