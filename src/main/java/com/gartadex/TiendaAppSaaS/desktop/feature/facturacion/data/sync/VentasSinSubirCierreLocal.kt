package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.ProgresoSubidaVentas
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.VentasSinSubirCierre
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * Implementación de escritorio (JVM) de [VentasSinSubirCierre] (feature `apertura_caja`).
 *
 * Cuenta las ventas del usuario de empresa actual que aún no se han subido
 * ([VentaLocalRepository.contarSinSubirFlow]) y permite reintentarlas todas con
 * [VentaLoteSyncManager.liberarTodasYSubir].
 */
class VentasSinSubirCierreLocal(
    private val ventaLocalRepository: VentaLocalRepository,
    private val ventaLoteSyncManager: VentaLoteSyncManager,
    private val sessionManager: SessionManager
) : VentasSinSubirCierre {

    // switchMap por usuario de empresa: si cambia el usuario logueado, se desuscribe del conteo anterior.
    override fun ventasSinSubir(): Flow<Int> =
        sessionManager.userInfo
            .map { it?.usuarioEmpresaId }
            .distinctUntilChanged()
            .transformLatest { empresaId ->
                if (empresaId == null) emit(0) else emitAll(ventaLocalRepository.contarSinSubirFlow(empresaId))
            }

    /** Progreso de la subida de ventas, mapeado a [ProgresoSubidaVentas] (`null` se propaga tal cual). */
    override fun progreso(): Flow<ProgresoSubidaVentas?> =
        ventaLoteSyncManager.observarProgreso().map { it?.let { p -> ProgresoSubidaVentas(p.hechas, p.total, p.enEspera) } }

    /** Libera y sube todas las ventas pendientes del usuario actual; sin sesión no hace nada. */
    override suspend fun subirPendientes() {
        // Reads the session value once at call time rather than collecting the flow. A missing
        // session and a session without usuarioEmpresaId both return before anything is released.
        val empresaId = sessionManager.userInfo.value?.usuarioEmpresaId ?: return
        // The id captured above is passed unchanged, so this run works on the user logged in when
        // it started, even if the session changes while this call suspends.
        ventaLoteSyncManager.liberarTodasYSubir(empresaId)
    }
}
