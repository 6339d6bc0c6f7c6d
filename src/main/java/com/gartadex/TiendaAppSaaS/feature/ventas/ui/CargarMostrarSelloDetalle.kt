/*
 * Reads the sales configuration and copies its `mostrarSelloDetalle` flag into the UI state's
 * `mostrarSello`.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun VentaDetalleViewModel.cargarMostrarSelloDetalle(repo: ConfiguracionVentasRepository) {
    try {
        val cfg = repo.obtener()
        _uiState.update { it.copy(mostrarSello = cfg.mostrarSelloDetalle) }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that the coroutine still stops; any other exception is
        // swallowed and leaves `mostrarSello` as it was.
        throw e
    } catch (_: Exception) {
    }
}
