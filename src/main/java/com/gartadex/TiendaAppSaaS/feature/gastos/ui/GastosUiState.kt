/*
 * Holds the whole state of the expense screen as one immutable value, grouped into listing, detail
 * panel, create/edit form and export areas. Changes are made by building copies of it. The filter
 * fields feed consulta(), which turns them into a query object. The free-text busqueda is left out
 * of that query and only narrows the rows of the already loaded page through itemsVisibles.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import kotlinx.datetime.LocalDate

/**
 * Every field has a default, so GastosUiState() gives a first state with an empty page, nothing
 * loading, no selection, panel mode NONE and 20 rows per page.
 */
data class GastosUiState(
    // ÁREA 1 — Listado
    val page: PageResponse<GastoResumenResponse> = PageResponse(),
    val listaConsulta: Pair<String, Int>? = null,
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val pageSize: Int = 20,
    val sinPermiso: Boolean = false,
    val hoy: LocalDate = LocalDate(1970, 1, 1),

    val busqueda: String = "",
    val filtroTab: GastoFiltroTab = GastoFiltroTab.TODOS,
    val filtroEstado: EstadoGasto? = null,
    val filtroClasificacionId: Short? = null,
    val filtroCuentaId: Int? = null,
    val filtroDesde: String? = null,
    val filtroHasta: String? = null,
    val mostrarFiltroAvanzado: Boolean = false,
    val filtroDraft: GastoFiltroDraft = GastoFiltroDraft(),
    val clasificaciones: List<ClasificacionCuentasGastoResponse> = emptyList(),
    val isCargandoCuentas: Boolean = false,
    val cuentasError: String? = null,

    // ÁREA 2 — Panel de detalle
    val selectedId: Long? = null,
    val panelMode: GastoPanelMode = GastoPanelMode.NONE,
    val detalle: GastoDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val errorDetalle: String? = null,
    val anular: AnularGastoDialogState? = null,

    // ÁREA 3 — Formulario alta / edición
    val form: GastoFormState = GastoFormState(),
    /** Gasto cargado en modo edición (datos ya existentes). */
    val gastoEnEdicion: GastoDetalleResponse? = null,
    val isLoadingEdicion: Boolean = false,
    val errorEdicion: String? = null,
    val isSubmitting: Boolean = false,
    val errorFormulario: String? = null,

    val fuentesDinero: List<FuenteDineroComboResponse> = emptyList(),
    val isCargandoFuentes: Boolean = false,
    val fuentesError: String? = null,
    val mostrarDialogCuenta: Boolean = false,
    val mostrarDialogSubcuenta: Boolean = false,

    val isConfirmando: Boolean = false,
    val mostrarSelectorFuente: Boolean = false,
    val pagoIndexEditando: Int = -1,

    // ÁREA 4 — Exportación
    val isExportando: Boolean = false,
    val aviso: AvisoArchivo? = null,
) {
    // Arguments are positional and must keep the constructor's order. Enum filters are sent by
    // name, or null when unset, and a tab whose tipo is null adds no type filter. The date bounds
    // pass through as unparsed strings.
    fun consulta(): GastoFiltroConsulta =
        GastoFiltroConsulta(
            filtroEstado?.name,
            filtroClasificacionId,
            filtroCuentaId,
            filtroTab.tipo?.name,
            filtroDesde,
            filtroHasta,
        )

    /** Filtra por búsqueda en memoria. */
    val itemsVisibles: List<GastoResumenResponse>
        get() {
            // Trimming and lowercasing let "  luz " match a descripcion such as "Factura LUZ".
            val q = busqueda.trim().lowercase()
            // An empty or whitespace-only search returns the page's list unfiltered.
            if (q.isEmpty()) return page.content
            // A row matches if q is a substring of its codigo, descripcion, account name or
            // supplier. A null supplier counts as no match through == true. Rows on other pages
            // are never searched.
            return page.content.filter { gasto ->
                gasto.codigo.lowercase().contains(q) ||
                    gasto.descripcion.lowercase().contains(q) ||
                    gasto.cuentaContableNombre.lowercase().contains(q) ||
                    gasto.proveedorDescripcion?.lowercase()?.contains(q) == true
            }
        }
}
