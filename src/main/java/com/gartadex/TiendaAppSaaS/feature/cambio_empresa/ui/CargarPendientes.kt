/*
 * Counts local pending items for each saved session in turn and merges every count into the view
 * model's UI state map, keyed by company id. Each count is published as soon as it arrives, so a
 * failed lookup only leaves that company out.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocalesPorEmpresa
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

/**
 * Resuelve los conteos de pendientes locales por sesión guardada.
 */
internal class CargarPendientes(
    private val sesiones: List<SesionGuardada>,
    private val contrato: PendientesLocalesPorEmpresa,
    private val model: CambioEmpresaViewModel,
) {
    suspend fun run() {
        for (s in sesiones) {
            try {
                val conteo = contrato.contar(s.empresaId, s.usuarioEmpresaId)
                model._uiState.update { it.copy(pendientesPorEmpresa = it.pendientesPorEmpresa + (s.empresaId to conteo)) }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the coroutine stops the loop instead of being
                // swallowed by the generic catch below.
                throw e
            } catch (_: Exception) {
                // Conteo informativo; ignora fallos ocasionales.
            }
        }
    }
}
