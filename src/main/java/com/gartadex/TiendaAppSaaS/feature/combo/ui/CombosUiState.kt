package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.EventoHistorial

/**
 * Estado del listado de combos. Fuente: página remota.
 */
data class CombosUiState(
    val page: PageResponse<ComboListadoResponse> = PageResponse(),
    val pageSize: Int = 20,
    val isLoading: Boolean = false,
    val cargado: Boolean = false,
    val error: String? = null,
    /** Clave de la última consulta remota. */
    val listaConsulta: Pair<ComboFiltroTab, Int>? = null,
    val permisoDenegado: Boolean = false,
    val filtroTab: ComboFiltroTab = ComboFiltroTab.ACTIVOS,
    val busqueda: String = "",
    val selectedId: Long? = null,
    val panelMode: ComboPanelMode = ComboPanelMode.NONE,
    /** Detalle del combo seleccionado. */
    val detalle: ComboDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,
    /** Fotos de los productos componentes por `productoId`. */
    val thumbs: Map<Long, String> = emptyMap(),
    /** Historial de cambios del combo. */
    val historial: List<EventoHistorial> = emptyList(),
    /** Combo al que pertenece [historial]. */
    val historialComboId: Long? = null,
    val isHistorialLoading: Boolean = false,
    val historialError: String? = null,
    val cambioEstado: CambioEstadoCombo? = null,
    val isSubmittingEstado: Boolean = false,
    // ---- datos del workflow de creación ----
    /** Productos del selector. */
    val productosSelector: List<ProductoConPresentacionesLocal> = emptyList(),
    val selectorQuery: String = "",
    val selectorLoading: Boolean = false,
    /** True si el último pull trajo cambios. */
    val selectorSyncActualizado: Boolean = false,
    /** Total de productos traídos en el último pull (para el mensaje del selector). */
    val selectorSyncCount: Int = 0,
    /** Producto elegido en el selector a la espera de la unidad de medida. */
    val productoPendientePresentacion: ProductoConPresentacionesLocal? = null,
    // ---- formulario ----
    val form: ComboFormState = ComboFormState(),
    /** Escalones de redondeo disponibles. */
    val escalones: Set<TipoRedondeo> = setOf(TipoRedondeo.ENTERO),
) {
    /**
     * Filters only the remote page currently held, so matches on other pages never appear. This
     * getter is recomputed on every read and is not stored in the state.
     */
    val itemsVisibles: List<ComboListadoResponse>
        get() {
            // Trimming lets a query with stray spaces still match, and a query of only spaces
            // counts as empty.
            val q = busqueda.trim()
            // With no search text, the page content is returned as it is, unfiltered.
            return if (q.isBlank()) page.content
            else page.content.filter {
                // A combo matches when the query appears anywhere in either its name or its
                // internal code, ignoring case.
                it.nombre.contains(q, ignoreCase = true) ||
                    it.codigoInterno.contains(q, ignoreCase = true)
            }
        }
}
