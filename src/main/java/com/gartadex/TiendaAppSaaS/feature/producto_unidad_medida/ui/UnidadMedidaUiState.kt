/*
 * Holds the immutable screen state for the unit-of-measure list: its loading flags, the current
 * selection, the unit being edited and the idempotency key.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaResponse

/**
 * isLoading defaults to true, so a newly created state shows loading until the first load result
 * replaces it.
 */
data class UnidadMedidaUiState(
    val items: List<UnidadMedidaComboResponse> = emptyList(),
    val isLoading: Boolean = true,
    val errorCarga: String? = null,
    val isRefreshing: Boolean = false,
    val isSubmitting: Boolean = false,
    val selected: UnidadMedidaComboResponse? = null,
    val unidadEnEdicion: UnidadMedidaResponse? = null,
    val isLoadingEdicion: Boolean = false,
    val errorEdicion: String? = null,
    val idempotencyKey: String? = null
)
