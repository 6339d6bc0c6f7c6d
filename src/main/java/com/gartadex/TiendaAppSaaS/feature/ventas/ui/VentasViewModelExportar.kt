package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import kotlinx.coroutines.flow.update

/**
 * Al terminar una exportación que no llegó a entregarse, quita el estado de
 * exportación en curso.
 */
internal fun VentasViewModel.actualizarSiNoEntregado(entregado: Boolean) {
    // A delivered export leaves exportando untouched here. Only an undelivered one clears it.
    if (!entregado) {
        _uiState.update { it.copy(isExportando = false) }
    }
}
