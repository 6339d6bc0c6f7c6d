/*
 * Holds the whole state of a product catalog screen as one immutable value: the paged listing,
 * search and filters, a detail panel with photos, properties, cost history and change log, edit
 * dialogs, a price manager, unit-of-measure combo data and feedback messages. Every field has a
 * default, so a fresh instance is a valid empty screen and changes are made by copying. Several
 * loaded lists are paired with a separate id field beside them, and the listing and detail are
 * joined to the selection through selectedId. The server query is derived from the applied search
 * and filters, not from what the user is still typing or editing.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.CategoriaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ValorPropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.EventoHistorial
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo

/**
 * Two ProductoFiltros values coexist. filtros is what the query uses, while filtroDraft is a
 * separate copy the advanced filter form can change without affecting results until it is copied
 * into filtros. busqueda and busquedaAplicada follow the same split. filtrosAntesDeBuscar and
 * paginaAntesDeBuscar are plain fields the state carries and does not restore by itself. pageSize
 * starts at 10.
 */
data class ProductoUiState(
    val page: PageResponse<ProductoListadoUiResponse> = PageResponse(),
    val listaConsulta: String? = null,
    val cargado: Boolean = false,
    /** La primera página llegó vacía (catálogo vacío o filtros sin resultados). */
    val page0Vacia: Boolean = false,
    val busquedaSinResultados: Boolean = false,

    val isLoading: Boolean = false,
    val error: String? = null,
    val pageSize: Int = 10,
    val permisoDenegado: Boolean = false,

    // ── Búsqueda ────────────────────────────────────────────────────
    val busqueda: String = "",
    val busquedaAplicada: String = "",
    val esBusquedaBarcode: Boolean = false,
    val avisoBusqueda: String? = null,
    val filtros: ProductoFiltros = ProductoFiltros(),
    val filtrosAntesDeBuscar: ProductoFiltros? = null,
    val paginaAntesDeBuscar: Int = 0,
    val viewMode: ProductosViewMode = ProductosViewMode.LIST,
    val costosVisibles: Boolean = true,

    // ── Filtro avanzado ──────────────────────────────────────────────
    val mostrarFiltro: Boolean = false,
    val filtroDraft: ProductoFiltros = ProductoFiltros(),
    val departamentos: List<DepartamentoFiltroResponse> = emptyList(),
    val isCargandoDepartamentos: Boolean = false,
    val departamentosError: String? = null,
    val categorias: List<CategoriaFiltroResponse> = emptyList(),
    val isCargandoCategorias: Boolean = false,
    val categoriasError: String? = null,

    // ── Panel de detalle ─────────────────────────────────────────────
    val selectedId: Long? = null,
    val detalle: ProductoDetailCompleteFull? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,
    val fotos: List<ProductoImagenResponse> = emptyList(),
    val fotosProductoId: Long? = null,
    val edicionProducto: EdicionProducto? = null,
    val configuracionTicket: ConfiguracionTicketResponse? = null,
    val fotoPendiente: FotoPendiente? = null,
    val subiendoFoto: Boolean = false,
    val fotoError: String? = null,
    val fotosOcupado: Boolean = false,
    val enVivo: Boolean = false,
    val detalleCompletoId: Long? = null,
    val propiedades: List<ValorPropiedadProductoResponse> = emptyList(),
    val propiedadesProductoId: Long? = null,

    val historialCostos: List<HistorialCostoProductoResponse> = emptyList(),
    val historialProductoId: Long? = null,
    val isHistorialLoading: Boolean = false,
    val historialError: String? = null,

    // ── Vista de presentaciones ───────────────────────────────────────
    val vistaPresentaciones: String = "VENTA",
    val ordenPresentaciones: String = "NINGUNO",

    // ── Panel de detalle: sub-panel activo + presentación seleccionada ─
    val panelDetalle: ProductoDetallePanel = ProductoDetallePanel.RENDIMIENTO,
    /** Id de la presentación seleccionada. */
    val presentacionId: Long? = null,

    /** Bitácora de cambios. */
    val bitacora: List<EventoHistorial> = emptyList(),
    val bitacoraPresentacionId: Long? = null,
    val isBitacoraLoading: Boolean = false,
    val bitacoraError: String? = null,

    // ── Diálogos de edición ──────────────────────────────────────────
    val dialogoProducto: DialogoProducto? = null,
    val guardandoDialogo: Boolean = false,
    val dialogoError: String? = null,
    /** Aviso para acciones sobre presentaciones en la página detalle. */
    val avisoDetalle: AvisoPresentacion? = null,
    val presentacionAccionId: Long? = null,

    // ── Form de presentación del panel detalle ───────────────────────
    val presentacionForm: PresentacionForm? = null,
    val guardandoPresentacion: Boolean = false,
    val presentacionFormError: String? = null,
    val codigoEnCurso: Boolean = false,

    // ── Gestor de precios ────────────────────────────────────────────
    val gestorAbierto: Boolean = false,
    val configGestor: GestorPrecioConfig = GestorPrecioConfig(),

    // ── Combo de Unidades de medida ──────────────────────────────────
    val unidades: List<UnidadMedidaComboResponse> = emptyList(),
    val unidadesCargando: Boolean = false,
    val unidadesError: String? = null,
    val creandoUnidad: Boolean = false,
    val unidadError: String? = null,
    val unidadCreada: String? = null,

    // ── Feedback / configuración ─────────────────────────────────────
    val avisoPresentacion: AvisoPresentacion? = null,
    val configuracionVentas: ConfiguracionVentas = ConfiguracionVentas(),
    val avisoListado: AvisoPresentacion? = null,
    val isExportando: Boolean = false,
    val exportAviso: AvisoArchivo? = null
) {
    // Builds the query only from busquedaAplicada and filtros. A blank applied search becomes a
    // null q, so "   " sends no text filter. soloNuevos is sent as true or as null, never as
    // false. direccion exists only when an order is chosen: with an order set and ascendente false
    // it is "desc". With no order, both orden and direccion are null and ascendente is ignored.
    // Department and category are reduced to their ids, or null when unset.
    fun consulta(): ProductoFiltroConsulta =
        ProductoFiltroConsulta(
            q = busquedaAplicada.takeIf { it.isNotBlank() },
            estado = filtros.estado,
            departamentoId = filtros.departamento?.id,
            categoriaId = filtros.categoria?.id,
            conStock = filtros.stock.conStock,
            soloNuevos = if (filtros.soloNuevos) true else null,
            orden = filtros.orden?.apiValue,
            direccion = filtros.orden?.let { if (filtros.ascendente) "asc" else "desc" }
        )

    // Looks up the selected row only in the current page's content, taking the first item whose id
    // matches. It is null when nothing is selected or the selected product is not on the loaded
    // page, for example after moving to another page.
    val filaSeleccionada: ProductoListadoUiResponse?
        get() = page.content.firstOrNull { it.id == selectedId }

    // Returns the loaded detail only when it belongs to the current selection. This keeps a stale
    // response off screen: if detail for product 5 is still stored but selectedId is now 7, this
    // yields null until detail for 7 is stored.
    val detalleActual: ProductoDetailCompleteFull?
        get() = detalle?.takeIf { it.producto.id == selectedId }
}
