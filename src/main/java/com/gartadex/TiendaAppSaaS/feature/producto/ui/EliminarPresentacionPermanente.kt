package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import kotlinx.coroutines.flow.update

/**
 * Elimina definitivamente una presentación y, si es la que está abierta ([id]), suelta la selección
 * y vuelve el panel de detalle a rendimiento.
 */
internal suspend fun ProductoViewModel.eliminarPresentacionPermanente(
    repo: PresentacionesRepository,
    productoId: Long,
    id: Long,
): String {
    repo.eliminarFisica(productoId, id)
    // Runs only after eliminarFisica returns, so a failed delete keeps the selection; other
    // presentations' deletions leave the open panel untouched.
    _uiState.update { s ->
        if (s.presentacionId == id) s.copy(
            detallePanel = ProductoDetallePanel.RENDIMIENTO,
            presentacionId = null,
            presentacionForm = null,
        ) else s
    }
    return "La presentación fue eliminada permanentemente."
}
