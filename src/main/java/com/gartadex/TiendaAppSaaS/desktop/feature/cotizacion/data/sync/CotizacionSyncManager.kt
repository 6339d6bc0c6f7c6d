/*
 * Uploads locally confirmed quotes to the server through one shared TrabajoSubida job and reports
 * the outcome to the UI. Confirming a quote, asking for a sync or retrying a quote all queue that
 * same job. When the job runs, it reads the session's usuarioEmpresaId and passes the upload to
 * the uploader. The pending counter and retries use the database picked by the session's
 * empresaId.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.sync.ProgresoSync
import com.gartadex.TiendaAppSaaS.desktop.core.sync.ResultadoSubida
import com.gartadex.TiendaAppSaaS.desktop.core.sync.TrabajoSubida

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Encola la subida de cotizaciones locales pendientes al servidor.
 */
class CotizacionSyncManager(
    private val databaseManager: DatabaseManager,
    private val sessionManager: SessionManager,
    uploader: CotizacionSyncUploader,
    uiMessageBus: UiMessageBus?
) {

    /**
     * The session is read when the job runs, not when it is queued; with no user, an empty
     * ResultadoSubida is returned and nothing is uploaded.
     */
    private val trabajo = TrabajoSubida(
        nombre = "CotizacionSyncWorker",
        correr = { onProgreso ->
            val usuarioEmpresaId = sessionManager.userInfo.value?.usuarioEmpresaId
                ?: return@TrabajoSubida ResultadoSubida()
            uploader.subirPendientes(usuarioEmpresaId, onProgreso)
        },
        alTerminarCorrida = { r ->
            if (r.subidas > 0) {
                // A message appears only if at least one quote was uploaded, e.g. subidas 3 and
                // fallidas 1 give "3 cotizaciones subidas al servidor, 1 con error".
                var mensaje = if (r.subidas == 1) "1 cotización subida al servidor"
                else "${r.subidas} cotizaciones subidas al servidor"
                if (r.fallidas > 0) mensaje += ", ${r.fallidas} con error"
                uiMessageBus?.emit(OverlayMessages.sincronizacionInfo(mensaje))
            }
        }
    )

    fun sincronizarPendientes() = trabajo.encolar()

    /** Contador de pendientes de subir para la UI. */
    fun pendientesFlow(usuarioEmpresaId: Long): Flow<Int>? {
        // Returns null when there is no session, so the UI has no counter to collect.
        val ui = sessionManager.userInfo.value ?: return null
        return databaseManager.getDatabase(ui.empresaId)
            .cotizacionEnCursoDao()
            .contarPendientesDeSubirFlow(usuarioEmpresaId)
    }

    /** Se llama al confirmar una cotización local. */
    fun alConfirmarCotizacionLocal(uuidSync: String) {
        trabajo.encolar()
    }

    suspend fun reintentar(idLocal: Long) {
        val ui = sessionManager.userInfo.value ?: return
        // The row is re-queued with the current time before the job is queued, so the upload can
        // see it again.
        databaseManager.getDatabase(ui.empresaId).cotizacionEnCursoDao()
            .reencolar(idLocal, System.currentTimeMillis())
        sincronizarPendientes()
    }

    /**
     * Progress is shared by every caller, because all of them queue the same job.
     */
    fun observarProgreso(): StateFlow<ProgresoSync?> = trabajo.progreso
}
