/*
 * Holds the entire screen state of the loans feature in one immutable value: the loaded listing
 * page, quick and advanced filters, KPIs, the detail panel, the create, edit and payment forms,
 * confirmations, money-source and counterpart selectors, and export. Every field has a default, so
 * a bare PrestamosUiState() is a complete starting state. The members after the constructor are
 * derived only from these fields. They resolve the active counterpart tab, build the server query
 * from the filters, tell whether advanced filters are set, pick the quick view matching the
 * filters, and narrow the loaded page to the visible rows.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoAbonoResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoKpisResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.VistaRapidaPrestamo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import kotlinx.datetime.LocalDate

/**
 * Each field has a default value, so the type can be built with no arguments and changed one field
 * at a time through the generated copy. Loading, error and dialog flags are grouped per section,
 * and each section keeps its own flag.
 */
data class PrestamosUiState(
    // Listado
    val page: PageResponse<PrestamoResumenResponse> = PageResponse(),
    val listaConsulta: Pair<String, Int>? = null,
    /** Se pasó por la primera carga. */
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val pageSize: Int = 20,
    val permisoDenegado: Boolean = false,
    val hoy: LocalDate = LocalDate(1970, 1, 1),

    // Filtros
    /** Búsqueda local (nombre de contraparte o número de préstamo) sobre lo cargado. */
    val busqueda: String = "",
    /** Por defecto se enfoca en "Por cobrar". */
    val filtroTipo: TipoPrestamo? = TipoPrestamo.COBRAR,
    val filtroSoloActivos: Boolean = true,

    // Filtros avanzados
    val filtroEstadoPago: EstadoPagoPrestamo? = null,
    val filtroContraparteTipo: ContraparteTipo? = null,
    val filtroContraparteId: Long? = null,
    val filtroContraparteNombre: String? = null,
    val filtroDesde: String? = null,
    val filtroHasta: String? = null,

    val mostrarFiltroAvanzado: Boolean = false,
    val filtroDraft: PrestamoFiltroDraft = PrestamoFiltroDraft(),

    // KPIs del listado
    val kpis: PrestamoKpisResponse? = null,
    val isKpisLoading: Boolean = false,

    // Panel de detalle
    val selectedId: Long? = null,
    val panelMode: PrestamoPanelMode = PrestamoPanelMode.NONE,
    val detalle: PrestamoDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,

    // Formulario de nuevo préstamo
    val form: PrestamoFormState = PrestamoFormState(),
    val isSubmitting: Boolean = false,
    val formError: String? = null,
    val mostrarDialogConfirmacion: Boolean = false,

    // Edición de cabecera
    val prestamoEnEdicion: PrestamoDetalleResponse? = null,
    val editForm: PrestamoEditFormState = PrestamoEditFormState(),
    val isLoadingEdicion: Boolean = false,
    val edicionError: String? = null,

    // Abonos
    val abonoForm: AbonoFormState = AbonoFormState(),
    val abonoAConfirmar: AbonoAConfirmar? = null,
    val abonoAAnular: PrestamoAbonoResponse? = null,
    val anularAbono: ConfirmacionPrestamoState = ConfirmacionPrestamoState(),

    // Fuentes de dinero (selector)
    val fuentesDinero: List<FuenteDineroComboResponse> = emptyList(),
    val isCargandoFuentes: Boolean = false,
    val fuentesError: String? = null,
    val mostrarSelectorFuente: Boolean = false,
    val selectorFuenteTarget: SelectorFuenteTarget = SelectorFuenteTarget.DESEMBOLSO,

    // Contrapartes
    /** Contrapartes ya cargadas, por tipo. */
    val contrapartes: Map<ContraparteTipo, List<ContraparteUiModel>> = emptyMap(),
    val cargandoContrapartes: Set<ContraparteTipo> = emptySet(),
    /** Tipos cuya lista se está recargando. */
    val refrescandoContrapartes: Set<ContraparteTipo> = emptySet(),
    val contrapartesError: String? = null,

    // Crear persona desde el formulario
    val isCreandoPersona: Boolean = false,
    val personaError: String? = null,

    // Buscador de contraparte
    val mostrarDialogContraparte: Boolean = false,
    val selectorContraparteTarget: SelectorContraparteTarget = SelectorContraparteTarget.FORM,
    /** Tab activa del diálogo de contraparte. */
    val contraparteTab: ContraparteTipo = ContraparteTipo.PERSONA,

    // Acciones sobre el préstamo abierto
    val incobrable: ConfirmacionPrestamoState? = null,
    val anular: ConfirmacionPrestamoState? = null,

    // Exportación
    val isExportando: Boolean = false,
    val exportAviso: AvisoArchivo? = null,
) {
    // Reads the list cached for the current tab. If that tab has not been loaded, it returns an
    // empty list rather than null.
    val contrapartesDelTab: List<ContraparteUiModel>
        get() = contrapartes[contraparteTab].orEmpty()
    // A tab can be in cargandoContrapartes and refrescandoContrapartes independently, because the
    // two sets are separate and neither getter looks at the other.
    val isCargandoContraparteTab: Boolean
        get() = contraparteTab in cargandoContrapartes
    val isRefrescandoContraparteTab: Boolean
        get() = contraparteTab in refrescandoContrapartes

    // ── Derivados ──────────────────────────────────────────────────────────────

    fun consulta(): PrestamoFiltroConsulta = PrestamoFiltroConsulta(
        tipo = filtroTipo?.name,
        estadoPago = filtroEstadoPago?.name,
        contraparteTipo = filtroContraparteTipo?.name,
        contraparteId = filtroContraparteId,
        desde = filtroDesde,
        hasta = filtroHasta,
        soloActivos = if (filtroSoloActivos) true else null,
    )

    /** Hay filtros avanzados aplicados. */
    val hayFiltrosAplicados: Boolean
        get() = filtroEstadoPago != null || filtroContraparteTipo != null ||
            filtroContraparteId != null || filtroDesde != null || filtroHasta != null

    /**
     * Vista rápida que coincide EXACTAMENTE con el filtro actual. Con filtros avanzados ninguna
     * lo está.
     */
    val vistaRapidaActiva: VistaRapidaPrestamo?
        get() = when {
            // Only estado de pago, contraparte tipo, contraparte id, desde and hasta count as
            // advanced filters. filtroContraparteNombre is not checked. If any of the five is set,
            // no quick view is active, even when tipo and soloActivos match one.
            hayFiltrosAplicados -> null
            // Both conditions must hold. For example, soloActivos=false with tipo=COBRAR matches
            // no branch and ends in null.
            !filtroSoloActivos && filtroTipo == null -> VistaRapidaPrestamo.TODOS
            // The defaults (COBRAR, soloActivos=true, no advanced filters) land here, so a fresh
            // state shows PENDIENTE_COBRO as active.
            filtroSoloActivos && filtroTipo == TipoPrestamo.COBRAR -> VistaRapidaPrestamo.PENDIENTE_COBRO
            // A null tipo combined with soloActivos=true matches none of the three views and also
            // ends in null.
            filtroSoloActivos && filtroTipo == TipoPrestamo.PAGAR -> VistaRapidaPrestamo.PENDIENTE_PAGO
            else -> null
        }

    /** Préstamos visibles tras ocultar pagados y aplicar la búsqueda. */
    val itemsVisibles: List<PrestamoResumenResponse>
        get() {
            // Con un tipo filtrado y sin estado de pago se ocultan los pagados; "Todos" los incluye.
            val ocultarPagados = filtroTipo != null && filtroEstadoPago == null
            // When ocultarPagados is true, rows whose estadoPago maps to PAGADO are dropped. For
            // example, tipo=PAGAR with no estado filter hides paid rows, while tipo=null or an
            // explicit estado filter keeps every row. This filters page.content only, so fewer
            // rows than pageSize can be visible.
            val base = page.content.filter {
                !ocultarPagados || EstadoPagoPrestamo.from(it.estadoPago) != EstadoPagoPrestamo.PAGADO
            }
            // The query is trimmed and lowercased, so "  PR-01 " becomes "pr-01". A query made
            // only of spaces becomes empty.
            val q = busqueda.trim().lowercase()
            // With an empty query, the result is just the paid-filtered base list.
            if (q.isEmpty()) return base
            // Both sides are lowercased, so the match ignores case. A row is kept if the query
            // occurs anywhere in contraparteNombre or numeroPrestamo. The search covers only rows
            // already on the loaded page.
            return base.filter {
                it.contraparteNombre.lowercase().contains(q) ||
                    it.numeroPrestamo.lowercase().contains(q)
            }
        }
}
