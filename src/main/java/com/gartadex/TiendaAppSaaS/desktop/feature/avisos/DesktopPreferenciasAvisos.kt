/*
 * Keeps, per usuarioEmpresaId, the set of ids marked as read. leidos parses the stored text back
 * into a set and treats any read failure as empty, while guardarLeidos serialises writes through
 * one mutex on the IO dispatcher.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.avisos

import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.PreferenciasAvisos
import java.nio.file.Path
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Preferencias de avisos en un `.properties` junto a los ajustes del escritorio. Los ids se separan
 * por comas (`50,51,52`) y se guardan ordenados.
 */
class DesktopPreferenciasAvisos(
    path: Path = desktopSettingsDirectory().resolve("avisos.properties"),
) : PreferenciasAvisos {
    private val file = DesktopSettingsFile(path)
    private val mutex = Mutex()

    override fun leidos(usuarioEmpresaId: Long): Set<Long> =
        try {
            val guardado = file.read().getStringOrNull(clave(usuarioEmpresaId)).orEmpty()
            // Pieces that are not numbers are dropped, so "50, x,51" yields {50, 51}.
            guardado.split(',').mapNotNull { it.trim().toLongOrNull() }.toSet()
        } catch (_: Exception) {
            emptySet()
        }

    override suspend fun guardarLeidos(usuarioEmpresaId: Long, ids: Set<Long>) {
        // The lock is held across the IO write, so two saves never interleave; a failed write is
        // only logged, not rethrown.
        mutex.withLock {
            withContext(Dispatchers.IO) {
                try {
                    file.write(clave(usuarioEmpresaId), ids.sorted().joinToString(","))
                } catch (_: Exception) {
                    Logger.getLogger(javaClass.name)
                        .warning("No se pudieron guardar las notas leídas")
                }
            }
        }
    }

    /**
     * For example, id 7 gives leidos.7, so each user's ids sit under their own key.
     */
    private fun clave(usuarioEmpresaId: Long) = "leidos.$usuarioEmpresaId"
}
