package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.sync.ProgresoSync
import com.gartadex.TiendaAppSaaS.desktop.core.sync.ResultadoSubida
import com.gartadex.TiendaAppSaaS.desktop.core.sync.TrabajoSubida
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.MotivoLocal
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Dispatcher de subida de ventas para la app desktop.
 *
 * Decide si una venta guardada localmente se queda retenida o se libera para subir, segun el
 * turno de caja y el umbral de ventas locales:
 * - Numero (umbral) = el usuario puede retener ese numero de ventas. El exceso se libera
 *   automatico, de la mas vieja a la mas nueva, con la cola.
 * - 0 (sin limite) = nada se retiene, todas las ventas se encolan.
 */
class VentaLoteSyncManager(
    private val databaseManager: DatabaseManager,
    private val sessionManager: SessionManager,
    private val umbralVentasLocales: UmbralVentasLocales,
    private val uploader: VentaSyncUploader,
    private val uiMessageBus: UiMessageBus?,
) {
    private companion object {
        val log = Logger.getLogger("VentaLoteSync")
    }

    /**
     * SupervisorJob keeps one failed background refresh from cancelling the rest of this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val trabajo = TrabajoSubida(
        nombre = "VentaSyncWorker",
        correr = { onProgreso ->
            val userInfo = sessionManager.userInfo.value
            if (userInfo == null) {
                // With no session, nothing is uploaded and an empty ResultadoSubida is returned.
                ResultadoSubida()
            } else {
                uploader.subirPendientes(userInfo.usuarioEmpresaId, onProgreso)
            }
        },
        alTerminarCorrida = { resultado ->
            if (resultado.subidas > 0) {
                uiMessageBus?.emit(OverlayMessages.sincronizacionInfo(textoSubidas(resultado)))
            }
        },
    )

    // Serializa las reevaluaciones de retenidas contra las subidas que liberan retenidas,
    // para que dos reevaluaciones simultaneas no liberen de mas.
    private val candado = Mutex()

    // Una sola subida "Subir ahora" a la vez; la siguiente espera a que termine la anterior.
    private val candadoSubidaManual = Mutex()

    /**
     * Null when there is no session; every caller then returns without doing anything.
     */
    private fun db() = sessionManager.userInfo.value?.let { databaseManager.getDatabase(it.empresaId) }

    /**
     * La venta cayo al storage local:
     * sin turno -> se queda retenida; retenerSiempre -> se retiene sin importar el umbral;
     * con turno y umbral activo -> retenida + reevaluar (mantenerColchon libera el exceso);
     * con turno y umbral en 0 ("sin limite") -> nada se retiene, se encola.
     */
    suspend fun alGuardarVentaLocal(uuidSync: String, retenerSiempre: Boolean) {
        val dao = db()?.ventaEnCursoDao() ?: return
        val venta = dao.getByUuidSync(uuidSync) ?: return
        val motivo = if (retenerSiempre) MotivoLocal.DELIBERADO else MotivoLocal.RESPALDO_RED
        // A sale without a cash shift is always retained, whatever retenerSiempre or the threshold
        // says.
        if (venta.aperturaCajaId == null) {
            dao.marcarRetenida(venta.idLocal, motivo.name, System.currentTimeMillis())
            return
        }
        if (retenerSiempre) {
            dao.marcarRetenida(venta.idLocal, motivo.name, System.currentTimeMillis())
            return
        }
        // This sale uses the cached threshold; the refresh launched next only affects later calls.
        val umbral = umbralVentasLocales.actual()
        // Refrescar la cache para que el proximo cobro vea el valor vigente.
        scope.launch { umbralVentasLocales.refrescar() }
        // A zero or negative threshold means no limit, so the sale is not marked retained and the
        // worker is enqueued.
        if (umbral <= 0) {
            encolar()
        } else {
            dao.marcarRetenida(venta.idLocal, motivo.name, System.currentTimeMillis())
            mantenerColchon(venta.usuarioEmpresaId)
        }
    }

    /**
     * Al abrir caja, adopta para el turno `aperturaCajaId` las ventas pendientes del usuario que
     * quedaron ligadas a otro turno, y reevalua el colchon del umbral.
     */
    suspend fun adoptarPendientesEnTurno(usuarioEmpresaId: Long, aperturaCajaId: Long) = candado.withLock {
        val dao = db()?.ventaEnCursoDao() ?: return@withLock
        val ajenas = dao.contarPendientesDeOtroTurno(aperturaCajaId)
        // When no pending sale belongs to another shift, both adoption and threshold re-evaluation
        // are skipped.
        if (ajenas <= 0) return@withLock
        dao.adoptarPendientesEnTurno(usuarioEmpresaId, aperturaCajaId, System.currentTimeMillis())
        log.info("adoptarPendientesEnTurno() ${ajenas} venta(s) adoptadas por el turno $aperturaCajaId")
        // Uses the internal version because candado is already held here; calling mantenerColchon
        // would wait on its own lock forever.
        mantenerColchonInterno(usuarioEmpresaId)
    }

    /**
     * Reevalua el colchon del umbral: con umbral = "maximo N retenidas locales", cuando hay mas
     * de N libera la mas vieja hasta quedarse en N. Con umbral 0 ("sin limite") todas las
     * retenidas se liberan y suben.
     */
    suspend fun mantenerColchon(usuarioEmpresaId: Long) = candado.withLock {
        mantenerColchonInterno(usuarioEmpresaId)
    }

    /**
     * Callers must already hold candado. Mutex is not reentrant, so this body is kept apart from
     * mantenerColchon and can run under a lock that is already held.
     */
    private suspend fun mantenerColchonInterno(usuarioEmpresaId: Long) {
        val dao = db()?.ventaEnCursoDao() ?: return
        val umbral = umbralVentasLocales.actual()
        if (umbral <= 0) {
            liberarTodas(usuarioEmpresaId)
            return
        }
        // Example: 7 retained sales with umbral 5 gives aLiberar = 2, releasing the two oldest.
        val aLiberar = dao.contarRetenidasLocal(usuarioEmpresaId) - umbral
        if (aLiberar <= 0) return
        var liberadas = 0
        repeat(aLiberar) {
            // If nothing retained is left, this only skips the iteration, so liberadas counts real
            // releases.
            val vieja = dao.getMasAntiguaRetenida(usuarioEmpresaId) ?: return@repeat
            val ahora = System.currentTimeMillis()
            // The error is cleared before release so the sale goes back to the queue without its
            // old failure.
            dao.limpiarError(vieja.idLocal, ahora)
            dao.liberarParaSync(vieja.idLocal, ahora)
            liberadas++
        }
        // The worker is enqueued only when at least one sale was released.
        if (liberadas > 0) {
            encolar()
        }
    }

    /** "Subir retenidas": desbloquea todas las retenidas y dispara el worker. */
    suspend fun liberarTodasYSubir(usuarioEmpresaId: Long) = candado.withLock {
        liberarTodas(usuarioEmpresaId)
    }

    private suspend fun liberarTodas(usuarioEmpresaId: Long) {
        val dao = db()?.ventaEnCursoDao() ?: return
        val ahora = System.currentTimeMillis()
        dao.limpiarErrorRetenidas(usuarioEmpresaId, ahora)
        dao.liberarTodasParaSync(usuarioEmpresaId, ahora)
        encolar()
    }

    /** "Subir" una venta retenida individual: reactiva (si estaba en error) y encola. */
    suspend fun liberarYSubir(idLocal: Long) {
        val dao = db()?.ventaEnCursoDao() ?: return
        val venta = dao.getById(idLocal) ?: return
        // Sales without a cash shift cannot be released one by one.
        if (venta.aperturaCajaId == null) return
        val ahora = System.currentTimeMillis()
        dao.limpiarError(idLocal, ahora)
        dao.liberarParaSync(idLocal, ahora)
        encolar()
    }

    fun encolar() = trabajo.encolar()

    /**
     * Boton "Subir ahora": sube las pendientes del usuario y reporta el resultado real.
     */
    suspend fun subirAhora(usuarioEmpresaId: Long) {
        candadoSubidaManual.withLock {
            // Uploads directly, outside the trabajo queue and without candado; only other manual
            // uploads are serialized.
            val resultado = uploader.subirPendientes(usuarioEmpresaId)
            uiMessageBus?.emit(
                when {
                    resultado.subidas > 0 -> OverlayMessages.sincronizacionInfo(textoSubidas(resultado))
                    resultado.fallidas > 0 -> OverlayMessages.advertencia(
                        "No se pudo subir",
                        "${resultado.fallidas} venta(s) quedaron con error. Revísalas en el historial.",
                    )
                    else -> OverlayMessages.sincronizacionInfo("No hay ventas pendientes por subir")
                }
            )
        }
    }

    /** Progreso de la cola de subida. */
    fun observarProgreso(): StateFlow<ProgresoSync?> = trabajo.progreso

    /**
     * Example: subidas 3, fallidas 1 gives "3 ventas subidas al servidor, 1 con error".
     */
    private fun textoSubidas(resultado: ResultadoSubida): String {
        val base = if (resultado.subidas == 1) "1 venta subida al servidor"
            else "${resultado.subidas} ventas subidas al servidor"
        return if (resultado.fallidas > 0) "$base, ${resultado.fallidas} con error" else base
    }
}
