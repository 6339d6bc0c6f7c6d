/*
 * Holds the inventory screen's immutable state: the warehouse list, the selected warehouse's stock
 * page, export status, thumbnails, the product detail and expiry-lot pages. Each section has its
 * own loading, error and loaded flags. Two derived properties filter the current stock page by
 * search text and find the selected warehouse in the list.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.VencimientoLoteResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import kotlinx.datetime.LocalDate

/**
 * hoy has no default, so every caller must supply the current date.
 */
data class InventarioUiState(
    val hoy: LocalDate,
    val bodegas: List<BodegaResumenResponse> = emptyList(),
    val bodegasCargadas: Boolean = false,
    val bodegasLoading: Boolean = false,
    val bodegasError: String? = null,
    val bodegasDenegado: Boolean = false,
    /** Bodega elegida; `null` si el usuario aún no la selecciona. */
    val bodegaId: Long? = null,
    val page: PageResponse<StockBodegaResumenResponse> = PageResponse(),
    /** Consulta ya hecha a la lista de existencias. */
    val listaConsulta: Pair<Long, Int>? = null,
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val permisoDenegado: Boolean = false,
    val busqueda: String = "",
    val pageSize: Int = 20,
    val isExportando: Boolean = false,
    val exportAviso: AvisoArchivo? = null,
    /** Miniaturas ya resueltas por id. */
    val thumbs: Map<Long, String?> = emptyMap(),
    /** Ficha del producto seleccionado. */
    val ficha: FichaInventario? = null,
    val vista: VistaInventario = VistaInventario.EXISTENCIAS,
    val filtroVencimiento: FiltroVencimiento = FiltroVencimiento.TODOS,
    val vencimientos: PageResponse<VencimientoLoteResponse> = PageResponse(),
    val vencimientosCargado: Boolean = false,
    val vencimientosLoading: Boolean = false,
    val vencimientosError: String? = null,
) {
    val itemsVisibles: List<StockBodegaResumenResponse>
        get() {
            // The query is trimmed and lowercased, so blank input such as "  " returns the page
            // unchanged; only the rows of the loaded page are filtered, never other pages.
            val q = busqueda.trim().lowercase()
            if (q.isEmpty()) return page.content
            return page.content.filter {
                // A null name or code counts as empty text, so query "ab1" still matches code
                // "AB12" when the name is null.
                it.nombreProducto.orEmpty().lowercase().contains(q) ||
                    it.codigoProducto.orEmpty().lowercase().contains(q)
            }
        }

    /**
     * Null when bodegaId is null or matches no loaded warehouse.
     */
    val bodegaSeleccionada: BodegaResumenResponse?
        get() = bodegas.firstOrNull { it.id == bodegaId }
}
