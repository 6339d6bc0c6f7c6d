/*
 * Holds one immutable snapshot of the brand screen: the combo list and its loading, refresh and
 * error flags, the selected entry, the full brand being edited with its own loading and error, an
 * idempotency key, and upload and submit flags.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaResponse

/**
 * Defaults start in loading with an empty list, and every field is a val, so changes go through
 * `copy`.
 */
data class MarcaProductoUiState(
    val items: List<MarcaComboResponse> = emptyList(),
    val isLoading: Boolean = true,
    val errorCarga: String? = null,
    val isRefreshing: Boolean = false,
    val isSubmitting: Boolean = false,
    val selected: MarcaComboResponse? = null,
    val marcaEnEdicion: MarcaResponse? = null,
    val isLoadingEdicion: Boolean = false,
    val errorEdicion: String? = null,
    val idempotencyKey: String? = null,
    val subiendoImagen: Boolean = false,
)
