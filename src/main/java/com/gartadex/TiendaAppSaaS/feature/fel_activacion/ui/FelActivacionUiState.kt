package com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui

import com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain.MiActivacionFel

/**
 * Estado de la pantalla "Mi Facturación FEL". Cubre 4 estados:
 * cargando, no activado, error, detalle cargado.
 */
sealed interface FelActivacionUiState {
    data object Loading : FelActivacionUiState
    /**
     * The backend answered 404; this is its own state, not an error.
     */
    data object NoActivado : FelActivacionUiState
    data class Error(val mensaje: String) : FelActivacionUiState
    data class Success(val data: MiActivacionFel) : FelActivacionUiState
}
