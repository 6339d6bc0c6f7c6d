package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import kotlinx.datetime.LocalDate

/**
 * Estado de UI del módulo Compras: lista paginada, detalle, formulario de
 * crear/editar y catálogos (proveedores, bodegas, fuentes).
 */
data class CompraUiState(
    // --- Datos ---
    val page: PageResponse<CompraResumenResponse> = PageResponse(),
    // Clave de consulta de la última carga de la lista.
    val listaConsulta: Pair<String, Int>? = null,
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val pageSize: Int = 10,

    // 403 PERMISO_DENEGADO: la pantalla muestra un estado explícito.
    val permisoDenegado: Boolean = false,

    val hoy: LocalDate = LocalDate(1970, 1, 1),

    // --- Búsqueda / filtros ---
    /** Texto en edición; se aplica a [busquedaAplicada]. */
    val busqueda: String = "",
    val busquedaAplicada: String = "",
    val filtroActivo: CompraFiltroTab = CompraFiltroTab.TODAS,
    // Filtros aplicados (se traducen a la API en [consulta]).
    val filtroEstadoCompra: String? = null,
    val filtroEstadoPago: String? = null,
    val filtroPendientesPago: Boolean = false,
    val filtroNotaPendiente: Boolean = false,
    val filtroProveedorId: Long? = null,
    val filtroNombreProveedor: String = "",
    val filtroDesde: String? = null,
    val filtroHasta: String? = null,
    // Orden aplicado; null = la consulta no lleva orden ni dirección.
    // `ascendente` fija la dirección sobre la opción elegida.
    val orden: CompraOrden? = null,
    val ascendente: Boolean = true,
    val mostrarFiltroAvanzado: Boolean = false,
    val filtroDraft: CompraFiltroDraft = CompraFiltroDraft(),

    // Proveedores del selector de filtros.
    val proveedores: List<ProveedorSelectorResponse> = emptyList(),
    val isCargandoProveedores: Boolean = false,
    val proveedoresError: String? = null,

    // --- Panel de detalle / formulario ---
    val selectedId: Long? = null,
    val panelMode: CompraPanelMode = CompraPanelMode.NONE,
    val detalle: CompraDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val detalleError: String? = null,
    // Pestaña activa del panel de detalle.
    val detalleTab: CompraDetalleTab = CompraDetalleTab.GESTION,
    // Sesión de revisión de líneas de la compra abierta.
    val revisandoItems: Boolean = false,
    // Thumbnails de los productos (productoId → URL) y set de productos con
    // vencimiento.
    val thumbsProducto: Map<Long, String> = emptyMap(),
    val productosConVencimiento: Set<Long> = emptySet(),
    val productoFichaId: Long? = null,

    // Pago a proveedor (panel "Pagos")
    val pagoForm: PagoCompraFormState = PagoCompraFormState(),
    val confirmarPago: ConfirmarPagoDialogState? = null,
    val anularPago: AnularPagoDialogState? = null,
    val mostrarSelectorFuentePago: Boolean = false,
    // Fuente elegida (id) para el pago; null = sin fuente elegida.
    val pagoFuenteUid: Long? = null,

    val isSubmittingLinea: Boolean = false,
    val lineaError: String? = null,
    // Línea abierta en el modal de editar partida.
    val lineaEnEdicion: CompraDetalleLineaResponse? = null,
    val editLineaForm: EditLineaCompraFormState = EditLineaCompraFormState(),
    val isSubmittingEditLinea: Boolean = false,
    val editLineaError: String? = null,
    val eliminarLinea: EliminarLineaDialogState? = null,
    // Ajuste tributario sobre la línea: edición y sus diálogos.
    val ajusteEnEdicion: AjusteProveedorForm? = null,
    val lineaBloqueadaPorAjuste: String? = null,
    val registrarAjuste: RegistrarAjusteDialogState? = null,
    val ajusteBorrador: AjusteBorradorDialogState? = null,
    val notaAjuste: NotaAjusteDialogState? = null,
    val anularAjuste: AnularAjusteDialogState? = null,
    val isSubmittingDesglose: Boolean = false,
    val desgloseError: String? = null,

    // Dialogs de acción
    val aplicar: AplicarCompraDialogState? = null,
    val aplicarStock: AplicarStockDialogState? = null,
    val aplicarCostos: AplicarCostosDialogState? = null,
    val anular: AnularCompraDialogState? = null,
    val descartar: DescartarCompraDialogState? = null,
    val confirmarEditar: ConfirmarEditarDialogState? = null,

    // Catálogos del formulario
    val bodegasActivas: List<BodegaResumenResponse> = emptyList(),
    val cargandoBodegas: Boolean = false,

    // Formulario crear/editar
    val form: CompraFormState = CompraFormState(),
    /** En EDITAR: la compra completa. null en CREAR o si no cargó. */
    val compraEnEdicion: CompraDetalleResponse? = null,
    val isSubmitting: Boolean = false,
    val formError: String? = null,
    // Confirmación al guardar con diferencia distinta de cero.
    val confirmarGuardarDiferencia: Boolean = false,
    // Confirmación del cambio de tipo pendiente.
    val confirmarCambioTipoPendiente: Boolean = false,
    // Selectores (overlays) dentro del formulario
    val mostrarSelectorProveedor: Boolean = false,
    val mostrarSelectorFuente: Boolean = false,
    /** Uid del ítem que abrió el selector de fuente; null = selector general. */
    val fuenteSelectorItemUid: Long? = null,
    // Fuentes de dinero del selector.
    val fuentesSelectorItems: List<FuenteDineroComboResponse> = emptyList(),
    val selectorFuenteLoading: Boolean = false,
    val selectorFuenteError: String? = null,
    // Pestaña activa del formulario.
    val formTab: CompraFormTab = CompraFormTab.ENCABEZADO,
    // Formulario de agregar línea
    val lineaForm: LineaCompraFormState = LineaCompraFormState(),
    // Presentaciones de los productos del formulario.
    val presentacionesDisponibles: List<PresentacionProductoResponse> = emptyList(),
    val cargandoPresentaciones: Boolean = false,
    // Presentaciones del producto B y su carga.
    val presentacionesDisponiblesB: List<PresentacionProductoResponse> = emptyList(),
    val cargandoPresentacionesB: Boolean = false,
    // El selector de producto elige para B.
    val selectorProductoParaB: Boolean = false,
    // Selector de producto (overlay sobre el formulario).
    val mostrarSelectorProducto: Boolean = false,
    // Catálogo local de productos del selector y su búsqueda.
    val productosSelectorItems: List<ProductoConPresentacionesLocal> = emptyList(),
    val selectorProductoQuery: String = "",
    val selectorProductoLoading: Boolean = false,
    // Sync de productos al abrir el selector: hubo cambios y cuántas filas.
    val selectorProductoSyncActualizado: Boolean = false,
    val selectorProductoSyncCount: Int = 0,
    // Exportación en curso.
    val isExportando: Boolean = false,
    // Último archivo generado por el export.
    val exportAviso: AvisoArchivo? = null
) {
    /** Dirección del orden para el API ("asc" / "desc"). */
    fun direccionApi(): String = if (ascendente) "asc" else "desc"

    /** Hay algún diálogo de acción o selector abierto. */
    val hayDialogoAccion: Boolean
        get() =
            aplicar != null || aplicarStock != null || aplicarCostos != null ||
                anular != null || descartar != null || confirmarEditar != null ||
                confirmarCambioTipoPendiente || confirmarGuardarDiferencia ||
                mostrarSelectorProveedor ||
                mostrarSelectorFuente || confirmarPago != null || anularPago != null ||
                mostrarSelectorFuentePago || lineaEnEdicion != null ||
                eliminarLinea != null || lineaBloqueadaPorAjuste != null ||
                registrarAjuste != null || ajusteBorrador != null ||
                notaAjuste != null || anularAjuste != null

    /** Búsqueda y filtros se aplican al listado; la pestaña de vencidas trae su propia lista sin filtros. */
    val filtrosAplican: Boolean
        get() = filtroActivo != CompraFiltroTab.VENCIDAS

    /** El panel está en modo crear o editar. */
    val enFormulario: Boolean
        get() = panelMode == CompraPanelMode.CREAR || panelMode == CompraPanelMode.EDITAR

    /**
     * Diferencia en centavos: la manual del formulario manda; si no la hay y la
     * compra en edición tiene líneas, total − subtotal + diferencia_documento.
     * null si aún no hay total.
     */
    val diferenciaFormCents: Long?
        get() = form.diferenciaDocumentoCents ?: compraEnEdicion
            ?.takeIf { it.lineas.isNotEmpty() }
            ?.let { detalle ->
                (form.totalDocumentoCents ?: return null) -
                    (detalle.subtotal.aCentavos() - detalle.diferenciaDocumento.aCentavos())
            }

    /** Filtros del listado aplicados, en el formato del API. `orden` null →
     *  sin orden ni dirección. */
    fun consulta(): CompraFiltroConsulta = CompraFiltroConsulta(
        filtroProveedorId,
        filtroEstadoCompra,
        filtroEstadoPago,
        filtroPendientesPago,
        filtroDesde,
        filtroHasta,
        busquedaAplicada.takeIf { it.isNotBlank() },
        orden?.apiValue,
        orden?.let { direccionApi() },
        filtroNotaPendiente
    )
}
