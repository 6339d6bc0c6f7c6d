/*
 * Holds the whole warehouse screen as one immutable value: loaded summaries, search text,
 * selection, side-panel mode with its detail fetch, the edit form with submit status, and a
 * pending confirmation. Two derived getters build a search-filtered list and the summary selected
 * by id, recomputed on every read.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.model.BodegaPanelMode
import com.gartadex.TiendaAppSaaS.feature.bodega.model.TipoBodega

/**
 * Estado de la pantalla de bodegas con panel de detalle, formulario y confirmación.
 */
data class BodegasUiState(
    val items: List<BodegaResumenResponse> = emptyList(),
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val sinPermiso: Boolean = false,
    val busqueda: String = "",
    val selectedId: Long? = null,
    val panelMode: BodegaPanelMode = BodegaPanelMode.NONE,
    val detalle: BodegaDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,
    val form: BodegaFormState = BodegaFormState(),
    val isSubmitting: Boolean = false,
    val errorGuardar: String? = null,
    val accionEnCursoId: Long? = null,
    val confirmar: ConfirmarBodegaState? = null,
) {
    /** Lista filtrada en memoria por la búsqueda local. */
    val itemsFiltrados: List<BodegaResumenResponse>
        get() {
            // Trimming and lowercasing once makes matching case-insensitive and ignores edge
            // spaces, so "  PRIN " searches as "prin".
            val q = busqueda.trim().lowercase()
            // A blank query returns the full list.
            if (q.isEmpty()) return items
            return items.filter {
                // Matches either the raw type string or its label from TipoBodega.from, so both
                // forms find a row.
                it.codigo.lowercase().contains(q) ||
                    it.nombre.lowercase().contains(q) ||
                    it.tipoBodega.lowercase().contains(q) ||
                    TipoBodega.from(it.tipoBodega).label.lowercase().contains(q)
            }
        }

    /** Bodega actualmente seleccionada, si la hay. */
    val itemSeleccionado: BodegaResumenResponse?
        get() = items.firstOrNull { it.id == selectedId }
}
