/*
 * Holds the immutable screen state for choosing, creating, editing and deactivating location
 * segments, and derives a name-filtered view of the loaded items from the current query.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.response.SegmentoUbicacionComboResponse

data class SegmentoUbicacionUiState(
    val items: List<SegmentoUbicacionComboResponse> = emptyList(),
    val isLoading: Boolean = true,
    val errorCarga: String? = null,
    val query: String = "",
    val selected: SegmentoUbicacionComboResponse? = null,
    val overlay: SegmentoOverlay = SegmentoOverlay.SELECTOR,
    val form: SegmentoFormState = SegmentoFormState(),
    val segmentoEnEdicionId: Long? = null,
    /** Estado y datos actuales del segmento en edición. */
    val activo: Boolean? = null,
    val fechaCreacion: String? = null,
    val creadoPor: String? = null,
    val isLoadingEdicion: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorDetalle: String? = null,
    val mensajeExito: String? = null,
    val errorAccion: String? = null,
    val confirmarDesactivar: SegmentoUbicacionComboResponse? = null
) {
    val filtrados: List<SegmentoUbicacionComboResponse>
        get() {
            // The query is trimmed and lowercased, so "  Nor " matches "Zona Norte". A blank query
            // returns items unchanged. A null name is compared as empty, so such items drop out
            // whenever a filter is active.
            val q = query.trim().lowercase()
            if (q.isEmpty()) return items
            return items.filter { (it.nombre ?: "").lowercase().contains(q) }
        }
}
