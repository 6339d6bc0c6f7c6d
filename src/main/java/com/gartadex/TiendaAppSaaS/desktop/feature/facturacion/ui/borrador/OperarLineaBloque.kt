package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

/**
 * Patrón común a todas las operaciones de línea: ejecutar el bloque suspendido,
 * quitar la línea de `lineasEnOperacion`, recargar el detalle al éxito y manejar errores
 * (404 sobre "Línea" → recargar; 404 genérico → VentaYaProcesada; resto → diálogo de error).
 */
internal suspend fun VentaBorradorViewModel.operarLineaBloque(lineaId: Long, bloque: suspend () -> Unit) {
    try {
        bloque()
        // Runs before recargar(), which is inside try; if it throws, the handlers repeat the
        // removal, changing nothing.
        _uiState.update { it.copy(lineasEnOperacion = it.lineasEnOperacion - lineaId) }
        recargar()
    } catch (e: CancellationException) {
        _uiState.update { it.copy(lineasEnOperacion = it.lineasEnOperacion - lineaId) }
        // Rethrown so cancellation propagates; the id is cleared first so the line never stays
        // marked busy.
        throw e
    } catch (e: UnauthorizedException) {
        _uiState.update { it.copy(lineasEnOperacion = it.lineasEnOperacion - lineaId) }
    } catch (e: BackendException) {
        _uiState.update { it.copy(lineasEnOperacion = it.lineasEnOperacion - lineaId) }
        when {
            // 404 sobre la línea → recargar sin mostrar error.
            e.statusCode == 404 && e.mensaje.contains("Línea") -> recargar()
            // Comes after the "Línea" case, so only other 404s report the sale as processed.
            e.statusCode == 404 -> _events.emit(VentaBorradorEvent.VentaYaProcesada("Esta venta ya fue procesada"))
            else -> mostrarDialogError(e)
        }
    }
}
