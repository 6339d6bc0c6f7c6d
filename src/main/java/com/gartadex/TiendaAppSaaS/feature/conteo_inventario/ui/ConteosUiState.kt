package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.CapturaPresentacionResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import kotlinx.datetime.LocalDate

const val LIMITE_CAPTURAS = 30

/** Largo máximo de la observación del conteo. */
const val MAX_OBSERVACION_CONTEO = 255

const val LIMITE_CANDIDATOS = 50

/** Convierte la presentación capturada al modelo de UI, con textos por defecto. */
fun CapturaPresentacionResponse.aUi(): ConteoPresentacionUi =
    ConteoPresentacionUi(
        presentacionId,
        nombrePresentacion ?: unidadNombre ?: "Presentación",
        unidadAbreviatura ?: unidadNombre.orEmpty(),
        esBase,
        factorConversion,
        codigosBarras.orEmpty(),
        visibleEnInventario ?: true,
    )

/** Ítems del conteo en estado `RECHAZADO_CON_STOCK`. */
fun ConteoDetalleResponse.rechazados(): List<ConteoItemResponse> =
    items.orEmpty().filter { it.estado == "RECHAZADO_CON_STOCK" }

const val MIN_BUSQUEDA_ITEMS = 3

/**
 * Estado de la pantalla de conteos de inventario: un listado **paginado** que abre un panel
 * de detalle, con su pila de modos, diálogos, **siembra masiva**, productos y modo captura.
 */
data class ConteosUiState(
    val page: PageResponse<ConteoResumenResponse> = PageResponse(),
    val isLoading: Boolean = false,
    val cargado: Boolean = false,
    val error: String? = null,
    val permisoDenegado: Boolean = false,

    // Pestaña de filtro y paginación.
    val filtro: ConteoFiltroTab = ConteoFiltroTab.TODAS,
    val pageSize: Int = 20,
    /** Última consulta de la lista. */
    val listaConsulta: ConteoConsulta? = null,

    // Filtros avanzados (ver filtrosAvanzadosCount).
    val bodegaId: Long? = null,
    val soloMias: Boolean = false,
    val desde: String? = null,
    val hasta: String? = null,
    val hoy: LocalDate = hoyEmpresa(), // fecha actual de la empresa

    /** Filtro local sobre la página actual. */
    val busqueda: String = "",

    // Catálogo de bodegas para el filtro de la lista.
    val bodegas: List<BodegaResumenResponse> = emptyList(),
    val bodegasLoading: Boolean = false,
    val bodegasError: String? = null,

    // ── Panel de secundarios ──
    val selectedId: Long? = null,
    val pila: List<ConteoPanelMode> = emptyList(),
    val mostrarFiltros: Boolean = false,

    // ── Detalle ──
    val detalle: ConteoDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,
    val itemEnAccion: Long? = null,

    // ── Formulario (modo CREAR) ──
    val form: ConteoCrearFormState = ConteoCrearFormState(),

    // ── Diálogos ──
    val crearInicial: ConteoInicialCrearState? = null,
    val confirmar: ConfirmarConteoState? = null,
    val anular: AnularConteoState? = null,
    val registro: RegistroConteoState? = null,
    val confirmarItem: ConfirmarAccionItemState? = null,

    // ── Productos ──
    val productosRegistrados: ProductosRegistradosState = ProductosRegistradosState(),
    val productoDelConteo: ProductoDelConteoState = ProductoDelConteoState(),

    // ── Siembra masiva ──
    val siembra: SiembraState = SiembraState(),

    // ── Modo captura ──
    val captura: ConteoCapturaState = ConteoCapturaState(),

    // ── Thumbnails ──
    val thumbs: Map<Long, String> = emptyMap(),

    val bodegasCargadas: Boolean = false,
    val isRefreshing: Boolean = false,
    /** Conteo inicial recién creado. */
    val conteoId: Long? = null,
    val accionMensaje: String? = null,
    val accionError: String? = null,
    val planLimitExceeded: String? = null,
    val infoNotice: String? = null,
    val confirmarCierre: String? = null,
    val confirmarEliminar: String? = null,
    val justificacionPendiente: String? = null,
    val justificacionResultado: String? = null,
    val operacion: String? = null,
    val resultadoCaptura: String? = null,
) {
    val panelMode: ConteoPanelMode
        get() = when {
            // The filter panel overrides the stack without being pushed onto it, so hiding it
            // shows whatever mode is on top again. An empty stack yields NONE.
            mostrarFiltros -> ConteoPanelMode.FILTROS
            else -> pila.lastOrNull() ?: ConteoPanelMode.NONE
        }

    // There is something to go back to only when a mode sits beneath the top one.
    val puedeVolver: Boolean get() = pila.size > 1

    // This is false while the filter panel is open, even if CREAR is on top of the stack.
    val enFormulario: Boolean get() = panelMode == ConteoPanelMode.CREAR

    /** Cuántos filtros AVANZADOS están aplicados. */
    val filtrosAvanzadosCount: Int get() = listOf(bodegaId != null, soloMias, desde != null || hasta != null).count { it }

    // desde and hasta count as a single filter, so both dates plus soloMias gives 2.
    val hayFiltrosExtra: Boolean get() = filtrosAvanzadosCount > 0

    /** Hay un diálogo visible. */
    val hayDialogo: Boolean get() =
        crearInicial != null || confirmar != null || anular != null ||
            siembra.pedirConfirmacion || registro != null || confirmarItem != null ||
            captura.dialogo != null ||
            (panelMode == ConteoPanelMode.PRODUCTOS_REGISTRADOS && productosRegistrados.mostrarFiltros)

    /** Items de la página filtrados localmente por el buscador de texto. */
    val itemsVisibles: List<ConteoResumenResponse>
        get() {
            // A blank or whitespace-only query returns the page unfiltered.
            val q = busqueda.trim().lowercase()
            if (q.isEmpty()) return page.content
            // Only the current page is searched, and null fields never match. A row is kept if any
            // field contains the query, so "nor" matches a warehouse named "Bodega Norte".
            return page.content.filter { c ->
                listOf(c.codigo, c.bodegaNombre, c.asignadoANombre, c.creadoPorNombre)
                    .any { it?.lowercase()?.contains(q) == true }
            }
        }

    // Looked up in the current page only. After paging away from the selected count this is null
    // even though selectedId is still set.
    val itemSeleccionado: ConteoResumenResponse? get() = page.content.firstOrNull { it.id == selectedId }

    // ── Acciones del detalle ──
    val esBorrador: Boolean get() = detalle?.estado == "BORRADOR"

    /** Nombres de los ítems aún `EN_CONTEO`. Debe estar vacío para poder confirmar. */
    val itemsSinTerminar: List<String> get() =
        detalle?.items.orEmpty().filter { it.estado == "EN_CONTEO" }
            .map { it.productoNombre ?: "Producto #${it.productoId}" }

    /** Confirmar exige: BORRADOR + al menos un ítem + TODOS los ítems terminados. */
    val puedeConfirmar: Boolean get() = esBorrador && !detalle?.items.isNullOrEmpty() && itemsSinTerminar.isEmpty()
}
