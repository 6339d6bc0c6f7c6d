package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

import co.touchlab.kermit.Logger
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.CancellationException

/**
 * Notificación global de facturas pendientes de pago del tenant.
 *
 * Se recarga cuando cambia la sesión. Lo que el admin descarta queda guardado hasta que cambie la sesión.
 */
class FacturasPendientesManager(
    private val repository: MiPlanRepository,
    private val sessionManager: SessionManager
) {
    private val _pendientes = MutableStateFlow<FacturasPendientes?>(null)
    val pendientes: StateFlow<FacturasPendientes?> = _pendientes.asStateFlow()

    /** Lo que se descartó en el mensaje global; se reinicia al cambiar de sesión. */
    private val _descartado = MutableStateFlow<FacturasPendientes?>(null)
    val descartado: StateFlow<FacturasPendientes?> = _descartado.asStateFlow()

    /** Sesión para la que ya se consultó el endpoint. */
    private var sesionConsultada: String? = null

    /**
     * Clearing sesionConsultada makes the next cargarSiHaceFalta reload even for the same session.
     */
    fun limpiar() {
        sesionConsultada = null
        _pendientes.value = null
        _descartado.value = null
    }

    suspend fun cargarSiHaceFalta() {
        val sesion = sessionManager.userInfo.value?.sessionId ?: return
        if (sesion == sesionConsultada) return
        // Marked before loading, so a failed load is not retried for the same session; only a new
        // session or an explicit refrescar tries again.
        sesionConsultada = sesion
        // Reset al cambiar de sesión.
        _pendientes.value = null
        _descartado.value = null
        refrescar()
    }

    /** Consulta el plan y actualiza las facturas pendientes. */
    suspend fun refrescar() {
        // Solo el ADMIN consulta el plan.
        if (!sessionManager.hasRole(AppRole.ADMIN)) {
            _pendientes.value = null
            return
        }
        try {
            val miPlan = repository.obtenerMiPlan()
            actualizar(miPlan.facturasPendientes)
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so cancelling the coroutine is not logged and
            // swallowed as a failed load.
            throw e
        } catch (e: Exception) {
            // Fallo aislado: el estado queda como estaba.
            Logger.w(TAG) { "Facturas pendientes no disponibles: ${e.message}" }
        }
    }

    /** Fija las facturas pendientes; si no hay ninguna, queda en null. */
    fun actualizar(pendientes: FacturasPendientes?) {
        // A count of zero or less is stored as null, so null always means nothing to show.
        _pendientes.value = pendientes?.takeIf { it.cantidad > 0 }
    }

    /** Descarta el mensaje global de esta sesión. */
    fun descartar() {
        // Keeps a snapshot of what was shown; later refreshes do not change it.
        _descartado.value = _pendientes.value
    }

    private companion object {
        const val TAG = "FacturasPendientesMgr"
    }
}
