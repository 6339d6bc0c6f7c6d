package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.KardexResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteInventarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LoteAgrupado
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.agruparPorLote
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

/**
 * Estado de la ficha de inventario: el detalle (tabs) y el formulario del panel.
 */
data class FichaInventario(
    val productoId: Long,
    val nombre: String?,
    val tab: InventarioTab = InventarioTab.LOTES,

    // Stock por bodega.
    val stock: List<StockBodegaResumenResponse> = emptyList(),
    val stockCargado: Boolean = false,
    val stockLoading: Boolean = false,
    val stockError: String? = null,

    // Lotes.
    val lotes: PageResponse<LoteInventarioResumenResponse> = PageResponse(),
    val lotesCargado: Boolean = false,
    val lotesLoading: Boolean = false,
    val lotesError: String? = null,
    val filtroLotes: FiltroLotes = FiltroLotes.CON_STOCK,

    // Kardex.
    val kardex: PageResponse<KardexResumenResponse> = PageResponse(),
    val kardexCargado: Boolean = false,
    val kardexLoading: Boolean = false,
    val kardexError: String? = null,

    // Presentaciones del producto.
    val presentaciones: List<PresentacionProductoResponse> = emptyList(),
    val unidadBaseNombre: String? = null,
    /** Id de la presentación elegida. */
    val presentacionSelId: Long? = null,

    // Historial de costo (por producto).
    val historial: List<HistorialCostoProductoResponse> = emptyList(),
    val historialCargado: Boolean = false,
    val historialLoading: Boolean = false,
    val historialError: String? = null,

    // Sub-paneles sobre la ficha.
    val referencia: ReferenciaLoteState? = null,
    val consumos: ConsumosLoteState? = null,
    val editarVencimiento: EditarVencimientoState? = null,

    // Formulario del panel.
    val panelMode: InventarioPanelMode = InventarioPanelMode.DETALLE,
    val ajuste: AjusteFormState = AjusteFormState(),
    val transfer: TransferenciaFormState = TransferenciaFormState(),
    val isSubmitting: Boolean = false,
    val formError: String? = null,
) {
    // Recomputed from presentaciones on every read, so it follows a reloaded list without a
    // separate update. It is null when no presentation carries presentacionSelId, for example
    // after a reload that dropped the selected one. If several presentations share that id, the
    // first in list order wins.
    val presentacionSel: PresentacionProductoResponse?
        get() = presentaciones.firstOrNull { it.id == presentacionSelId }

    /** Primer valor conocido en el stock o, si no hay, en los lotes. null = sin dato. */
    val requiereVencimiento: Boolean?
        get() = stock.firstNotNullOfOrNull { it.requiereVencimiento }
            ?: lotes.content.firstNotNullOfOrNull { it.requiereVencimiento }

    /** Lotes de la página actual agrupados por lote. */
    val lotesVisibles: List<LoteAgrupado>
        get() = lotes.content.agruparPorLote()
}
