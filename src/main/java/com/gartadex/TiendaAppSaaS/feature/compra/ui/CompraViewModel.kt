/*
 * Drives the purchases screen: listing, detail, create and edit form, line capture, payments,
 * supplier adjustments and the dialogs around them. All screen data lives in one CompraUiState
 * inside a MutableStateFlow, and every action changes it by copying it inside update. Remote calls
 * go through lanzar, which runs them in viewModelScope and sends a BackendException to a
 * per-action handler, usually one that writes the error into the open dialog. Most actions that
 * change a purchase pass a new random key from clave() as their first argument and end with
 * recargarTrasAccion, which reloads both the open detail and the list. A repository passed as null
 * turns off the feature that needs it; the matching loader returns without changing state.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.ActualizarCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.ActualizarLineaCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AdjuntarNotaAjusteRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularAjusteCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AnularPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.CrearCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.FuentePagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.RegistrarPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import java.util.UUID
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.FuenteIntencionPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.IntencionPagoRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.LineaCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.FuenteDevolucionOption
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.BackendResponseType
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackendState
import kotlin.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Pantalla Compras: listado por pestañas, detalle, formulario de creación, acciones de la compra
 * (aplicar, anular, descartar), pagos y ajustes de proveedor.
 */
class CompraViewModel(
    private val repository: CompraRepository,
    private val sessionManager: SessionManager,
    private val fuenteDineroRepository: FuenteDineroRepository? = null,
    private val preferencias: PreferenciasListado? = null,
    private val proveedorRepository: ProveedorRepository? = null,
    private val productoSync: ProductoSyncRepository? = null,
    private val presentaciones: PresentacionesRepository? = null,
    private val bodegaRepository: BodegaRepository? = null,
) : BaseViewModel() {

    /**
     * Starting state: the page size comes from saved preferences, or the list's default when no
     * preferences are given. hoy is today's date in the device time zone, and abrirCrear uses it
     * as the default document date.
     */
    internal val _uiState = MutableStateFlow(
        CompraUiState(
            pageSize = preferencias?.tamanoPagina(ListadoPaginado.COMPRAS) ?: ListadoPaginado.COMPRAS.porDefecto,
            hoy = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date,
        )
    )
    /**
     * Read-only view of _uiState for the UI; all writes go through _uiState.update in this class.
     */
    val uiState: StateFlow<CompraUiState> = _uiState.asStateFlow()

    /**
     * A getter rather than a stored value, so each read goes straight to the session's current
     * flow.
     */
    val nivelInventario: StateFlow<NivelInventario> get() = sessionManager.nivelInventario

    /**
     * BUFFERED channel: each exported file is delivered once to one collector through
     * receiveAsFlow. The file is held in the buffer until the UI collects it, and send suspends
     * only when the buffer is full.
     */
    private val _archivoExportado = Channel<ArchivoCompras>(Channel.BUFFERED)
    val archivoExportado: Flow<ArchivoCompras> = _archivoExportado.receiveAsFlow()

    /**
     * Each permission getter asks the session again on every read; nothing is cached, so a change
     * in the session shows up on the next read.
     */
    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_VER)
    val puedeRegistrar: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_CREAR)
    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_EDITAR)
    val puedeAplicar: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_APLICAR)
    val puedeAplicarStock: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_APLICAR_STOCK)
    val puedePagar: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_PAGAR)
    val puedeAnular: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_ANULAR)
    /**
     * Export is gated by role (admin or manager), not by a permission like the other actions.
     */
    val puedeExportar: Boolean get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)
    /** La ficha de un producto se abre solo con permiso de ver productos. */
    val puedeVerProducto: Boolean get() = sessionManager.hasPermission(AppPermission.PRODUCTOS_VER)
    /** Capturar ítems pide el catálogo local de productos (el selector) y poder verlos. */
    val capturaItemsDisponible: Boolean get() = productoSync != null && puedeVerProducto

    /**
     * Makes cargarSiEsNecesario run its body once per ViewModel instance. The flag is set before
     * the permission check, so a user without permission is not checked again on later calls.
     */
    private var cargaInicialEjecutada = false
    /**
     * List request counter. Each cargarPagina takes the next number, and only the response whose
     * number is still the latest may write state. Example: requests 1 and 2 start; if 1 answers
     * after 2, its page or error is dropped.
     */
    private var listaGeneracion = 0

    /** Lanza [bloque]; un error del backend va a [alError] (por defecto, el diálogo). */
    private fun lanzar(
        alError: (BackendException) -> Unit = { mostrarDialogError(it) },
        bloque: suspend () -> Unit,
    ) {
        // Runs in viewModelScope, so pending work is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                // Only BackendException is caught here. Other exceptions go to the coroutine's
                // normal handling and reach no alError handler.
                bloque()
            } catch (e: BackendException) {
                // The handler runs on the error path only; on success the block itself must clear
                // its loading or isSubmitting flags.
                alError(e)
            }
        }
    }

    /**
     * A new random UUID on every call. Every confirm method calls it inside its launched block, so
     * a retry after an error sends a different key.
     */
    private fun clave(): String = UUID.randomUUID().toString()

    // ── LISTADO ──────────────────────────────────────────────────────

    fun cargarSiEsNecesario() {
        // Any later call returns here, whatever the first call did.
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            // No list request is made; the screen only shows the denied state.
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargarPagina(0)
    }

    fun cargarPagina(pagina: Int) {
        // The counter is raised before the snapshot so this request counts as the newest at once.
        val generacion = ++listaGeneracion
        // One snapshot fixes the query, tab and page size for this request; edits made while it
        // runs do not change it.
        val s = _uiState.value
        val consulta = s.consulta()
        // The loading flag and cleared error are written before launch, so the UI shows loading
        // even if the call fails at once.
        _uiState.update { it.copy(isLoading = true, error = null) }
        lanzar(alError = { e ->
            if (generacion == listaGeneracion) {
                _uiState.update { it.copy(isLoading = false, error = e.mensaje, permisoDenegado = e.statusCode == 403) }
            }
        }) {
            // The overdue tab asks for a separate unpaged list and ignores pagina. It is wrapped
            // as a single page: with 7 overdue purchases, totalElements and size are 7 and
            // totalPages is 1.
            val page = if (s.filtroActivo == CompraFiltroTab.VENCIDAS) {
                val vencidas = repository.listarVencidas()
                PageResponse(content = vencidas, totalElements = vencidas.size.toLong(), totalPages = 1, size = vencidas.size)
            } else {
                // Every other tab goes through the paged query with the snapshot's page size.
                repository.listarPaginado(consulta, pagina, s.pageSize)
            }
            if (generacion == listaGeneracion) {
                _uiState.update {
                    // listaConsulta records the query text and page size that produced this page,
                    // next to the page itself.
                    it.copy(page = page, cargado = true, isLoading = false, listaConsulta = consulta.toString() to s.pageSize)
                }
            }
        }
    }

    /**
     * Reloads the page number of the page shown now, with the current filters.
     */
    fun refresh() = cargarPagina(_uiState.value.page.number)

    fun cambiarPageSize(nuevo: Int) {
        // Choosing the size already in use does nothing, so it triggers no reload.
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        // Saved in its own coroutine; with no preferences nothing is stored. The reload below does
        // not wait for it.
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.COMPRAS, nuevo) }
        // Goes back to page 0, because the old page number may not exist with the new size.
        cargarPagina(0)
    }

    /** Cada pestaña fija los filtros de estado que le corresponden. */
    fun cambiarFiltro(tab: CompraFiltroTab) {
        // Each tab sets all three filters at once, so leaving a tab drops its filter. BORRADORES
        // and ANULADAS set a status; POR_PAGAR and NOTAS_PENDIENTES set a boolean flag; other tabs
        // clear the status.
        _uiState.update {
            it.copy(
                filtroActivo = tab,
                filtroEstadoCompra = when (tab) {
                    CompraFiltroTab.BORRADORES -> "BORRADOR"
                    CompraFiltroTab.ANULADAS -> "ANULADA"
                    else -> null
                },
                filtroPendientesPago = tab == CompraFiltroTab.POR_PAGAR,
                filtroNotaPendiente = tab == CompraFiltroTab.NOTAS_PENDIENTES,
            )
        }
        cargarPagina(0)
    }

    /**
     * Only stores the typed text; nothing is reloaded until buscar runs.
     */
    fun updateBusqueda(texto: String) = _uiState.update { it.copy(busqueda = texto) }

    fun buscar() {
        // The typed text and the applied text both get the trimmed value, so "  abc " becomes
        // "abc" in both places.
        _uiState.update { it.copy(busqueda = it.busqueda.trim(), busquedaAplicada = it.busqueda.trim()) }
        cargarPagina(0)
    }

    fun limpiarBusqueda() {
        // Clears both texts and reloads from the first page.
        _uiState.update { it.copy(busqueda = "", busquedaAplicada = "") }
        cargarPagina(0)
    }

    // ── DETALLE ──────────────────────────────────────────────────────

    fun seleccionar(id: Long) {
        _uiState.update {
            // The panel switches to detail with a loading state before the request starts; any
            // earlier detail stays in state until the new one arrives.
            it.copy(selectedId = id, panelMode = CompraPanelMode.DETALLE, isDetalleLoading = true, detalleError = null)
        }
        cargarDetalle(id)
    }

    private fun cargarDetalle(id: Long) {
        // A detail error goes into detalleError for the panel rather than the general dialog.
        lanzar(alError = { e -> _uiState.update { it.copy(isDetalleLoading = false, detalleError = e.mensaje) } }) {
            val detalle = repository.obtenerPorId(id)
            // The response is kept only if the same id is still selected. Opening A and then B
            // quickly drops A's late answer.
            _uiState.update { if (it.selectedId == id) it.copy(detalle = detalle, isDetalleLoading = false) else it }
            // Local data is asked for only real product ids, each once. Example: product ids [5,
            // 0, 5, 8] become [5, 8].
            cargarDatosLocalesDeLineas(detalle.lineas.map { it.productoId }.filter { it > 0 }.distinct())
        }
    }

    /** Miniaturas y productos con vencimiento de las líneas, de la copia local del catálogo (sin ella, nada). */
    private fun cargarDatosLocalesDeLineas(ids: List<Long>) {
        // Without the local catalog, lines simply show no thumbnails.
        val sync = productoSync ?: return
        if (ids.isEmpty()) return
        viewModelScope.launch {
            try {
                val thumbs = sync.obtenerUrlsThumb(ids)
                val conVencimiento = sync.idsQueRequierenVencimiento(ids)
                // New thumbnails and expiry ids are added to what earlier detail loads collected,
                // so they build up rather than being replaced.
                _uiState.update { it.copy(thumbsProducto = it.thumbsProducto + thumbs, productosConVencimiento = it.productosConVencimiento + conVencimiento) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops normally; only other failures
                // are ignored below.
                throw e
            } catch (e: Exception) {
                // Sin copia local legible las líneas se muestran sin miniatura.
            }
        }
    }

    fun refreshDetalle() {
        // With no purchase selected there is nothing to reload.
        _uiState.value.selectedId?.let { cargarDetalle(it) }
    }

    fun setDetalleTab(tab: CompraDetalleTab) = _uiState.update { it.copy(detalleTab = tab) }

    fun cerrarPanel() = _uiState.update {
        // Clears the selection and the detail; detalleTab is kept for the next purchase that
        // opens.
        it.copy(selectedId = null, panelMode = CompraPanelMode.NONE, detalle = null, detalleError = null)
    }

    fun verProducto(id: Long) = _uiState.update { it.copy(productoFichaId = id) }

    fun cerrarFichaProducto() = _uiState.update { it.copy(productoFichaId = null) }

    /** Tras una acción: recarga el detalle abierto y la lista. */
    private fun recargarTrasAccion() {
        // Both reloads start their own requests and do not wait for each other; either may finish
        // first.
        refreshDetalle()
        refresh()
    }

    // ── EXPORTAR ─────────────────────────────────────────────────────

    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        // A second export while one is still running is ignored, as is any export by a user
        // without the role.
        if (s.isExportando || !puedeExportar) return
        _uiState.update { it.copy(isExportando = true, exportAviso = null) }
        // Every format other than PDF is requested from the backend as Excel.
        val api = if (formato == ExportFormato.PDF) "PDF" else "EXCEL"
        // A failed export goes through archivoGuardado, which also clears isExportando.
        lanzar(alError = { e -> archivoGuardado(null, "Error al exportar: ${e.mensaje}") }) {
            val bytes = repository.exportar(api, s.consulta())
            val extension = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
            // On success isExportando stays true; it is cleared only when the UI reports the save
            // through archivoGuardado.
            _archivoExportado.send(ArchivoCompras(bytes, "export_compras.$extension", formato))
        }
    }

    /**
     * An error wins over a name; with both null the notice is cleared.
     */
    fun archivoGuardado(nombre: String?, error: String? = null) = _uiState.update {
        it.copy(
            isExportando = false,
            exportAviso = when {
                error != null -> AvisoArchivo.Error(error)
                nombre != null -> AvisoArchivo.Listo(nombre)
                else -> null
            },
        )
    }

    fun cerrarAvisoExportacion() = _uiState.update { it.copy(exportAviso = null) }

    // ── CREAR ────────────────────────────────────────────────────────

    fun abrirCrear() = _uiState.update {
        // Opens a blank form dated today as an ISO date such as 2024-05-31. compraEnEdicion is
        // cleared so intentarGuardar creates a purchase instead of editing one.
        it.copy(
            panelMode = CompraPanelMode.CREAR, form = CompraFormState(fechaDocumento = it.hoy.toString()), formError = null,
            compraEnEdicion = null, formTab = CompraFormTab.ENCABEZADO, lineaForm = LineaCompraFormState(), revisandoItems = false,
        )
    }

    /** Cambia el formulario; el total de las líneas se recalcula y, si el total no se editó a mano, lo sigue. */
    fun updateForm(cambio: (CompraFormState) -> CompraFormState) = _uiState.update { s ->
        val nuevo = cambio(s.form)
        // Pasar a consumidor final quita los impuestos de las líneas: se pide confirmación antes.
        if (nuevo.tipoDocumento == "FACTURA_CONSUMIDOR_FINAL" && s.form.tipoDocumento != nuevo.tipoDocumento &&
            nuevo.lineasForm.any { (it.impuestoCents ?: 0L) > 0L }
        ) {
            // Kept in a plain field, not in the state, so cancelarCambioTipoDocumento can restore
            // it.
            tipoDocumentoAnterior = s.form.tipoDocumento
            // The new type is applied at once and the taxes stay; only
            // confirmarCambioTipoDocumento clears them. Switching between any other types, or when
            // no line has a positive tax, never asks.
            return@update s.copy(form = nuevo.conTotales(), confirmarCambioTipoPendiente = true)
        }
        // Every form change goes through conTotales, so the line total and, when automatic, the
        // document total stay current.
        s.copy(form = nuevo.conTotales())
    }

    /**
     * Written only when a type-change confirmation is requested, and never reset afterwards.
     */
    private var tipoDocumentoAnterior: String? = null

    /**
     * Confirming removes the tax from every line, not only the lines that had one, and recomputes
     * the totals.
     */
    fun confirmarCambioTipoDocumento() = _uiState.update { s ->
        s.copy(confirmarCambioTipoPendiente = false, form = s.form.copy(lineasForm = s.form.lineasForm.map { it.copy(impuestoCents = null) }).conTotales())
    }

    /**
     * Cancelling puts the old type back and leaves the line taxes untouched. If nothing was
     * stored, the current type stays.
     */
    fun cancelarCambioTipoDocumento() = _uiState.update { s ->
        s.copy(confirmarCambioTipoPendiente = false, form = s.form.copy(tipoDocumento = tipoDocumentoAnterior ?: s.form.tipoDocumento))
    }

    fun setFormTab(tab: CompraFormTab) = _uiState.update { it.copy(formTab = tab) }

    fun quitarProveedorEnForm() = _uiState.update {
        // Clears the supplier together with its invoice flag, which the form reads from the chosen
        // supplier.
        it.copy(form = it.form.copy(proveedorId = null, nombreProveedor = "", proveedorEmiteFactura = null))
    }

    fun cancelarFormulario() = _uiState.update {
        // Returns to the detail when a purchase is selected, otherwise closes the panel; the form
        // being edited is dropped.
        it.copy(panelMode = if (it.selectedId != null) CompraPanelMode.DETALLE else CompraPanelMode.NONE, form = CompraFormState(), compraEnEdicion = null)
    }

    /** Valida el formulario y crea la compra en borrador con sus líneas; abre su detalle. */
    fun intentarGuardar() {
        val edicion = _uiState.value.compraEnEdicion
        // When editing, the saved series and number are passed to validation; when creating, both
        // are null.
        val form = _uiState.value.form.validar(edicion?.serieDocumento, edicion?.numeroDocumento)
        // The validated form is written back before any check, so its errors show even when the
        // save stops here.
        _uiState.update { it.copy(form = form) }
        // isSubmitting blocks a second save while one is running.
        if (!form.esValido() || _uiState.value.isSubmitting) return
        val diferencia = diferenciaLineasCents(form)
        // A gap between the document total and the lines above the tolerance stops the save once
        // and asks. The absolute value is used, so a gap of -50 or 50 cents is treated the same.
        if (diferencia != null && kotlin.math.abs(diferencia) > TOLERANCIA_DIFERENCIA_DOCUMENTO_CENTS && !_uiState.value.confirmarGuardarDiferencia) {
            // guardarConDiferencia sets this flag and calls intentarGuardar again, which then gets
            // past the check.
            _uiState.update { it.copy(confirmarGuardarDiferencia = true) }
            return
        }
        // The flag is cleared before saving, so the next save with a gap asks again.
        _uiState.update { it.copy(confirmarGuardarDiferencia = false) }
        // An open edit target sends the form to guardarEdicion instead of creating a purchase.
        if (edicion != null) return guardarEdicion(edicion.id, form)
        // Creating needs a supplier; without one the save stops without a message.
        val proveedorId = form.proveedorId ?: return
        // Blank optional texts become null. Each line sends its own uid and the uid of the line it
        // is linked to, so a cross bonus's B line refers to its A line. An empty adjustment list
        // is sent as null.
        val request = CrearCompraRequest(
            tipoDocumento = form.tipoDocumento,
            serieDocumento = form.serieDocumento.trim().ifBlank { null },
            numeroDocumento = form.numeroDocumento.trim().ifBlank { null },
            fechaDocumento = form.fechaDocumento,
            fechaVencimiento = form.fechaVencimiento.ifBlank { null },
            condicionPago = form.condicionPago,
            proveedorId = proveedorId,
            sucursalId = form.sucursalId,
            observacion = form.observacion.trim().ifBlank { null },
            subtotal = form.totalDocumentoCents?.let { centavosADecimal(it) },
            descuentoComercial = form.descuentoComercialCents?.let { centavosADecimal(it) },
            lineas = form.lineasForm.map { it.toRequest(it.relacionadoUid?.toString(), it.uid.toString()) },
            intencionPago = form.intencionPago(),
            intencionAjustes = form.ajustesForm.map { it.toIntencionRequest(enCreacion = true) }.ifEmpty { null },
        )
        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(isSubmitting = false, formError = e.mensaje) } }) {
            // A create gets one key from clave(); the returned purchase's id is used below.
            val creada = repository.crearCompra(clave(), request)
            // The form is reset before the new purchase opens in the detail panel.
            _uiState.update { it.copy(isSubmitting = false, form = CompraFormState()) }
            // seleccionar also moves the panel to the detail and loads it, so the create form
            // closes.
            seleccionar(creada.id)
            refresh()
        }
    }

    // ── ACCIONES DE LA COMPRA ────────────────────────────────────────

    private fun compraId(): Long? = _uiState.value.selectedId

    /**
     * Each dialog opens from a fresh state, which drops an error left from a previous attempt.
     */
    fun abrirAplicar() = _uiState.update { it.copy(aplicar = AplicarCompraDialogState()) }
    fun abrirAplicarConDiferencia() = _uiState.update { it.copy(aplicar = AplicarCompraDialogState(conDiferencia = true)) }
    fun cerrarAplicar() = _uiState.update { it.copy(aplicar = null) }

    /** Aplica la compra a stock y costos; con diferencia, la acepta de forma explícita. */
    fun confirmarAplicar() {
        val id = compraId() ?: return
        // If the dialog is not open, the default state is used, which applies without accepting a
        // difference.
        val dialogo = _uiState.value.aplicar ?: AplicarCompraDialogState()
        // The dialog before submitting is kept in dialogo; the error path rebuilds from it, so
        // isSubmitting returns to its earlier value and only the error is added.
        _uiState.update { it.copy(aplicar = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(aplicar = dialogo.copy(error = e.mensaje)) } }) {
            // conDiferencia tells the backend that the difference was accepted on purpose.
            repository.aplicarCompra(clave(), id, dialogo.conDiferencia)
            _uiState.update { it.copy(aplicar = null) }
            recargarTrasAccion()
        }
    }

    /** Abre la aplicación de stock y trae las bodegas activas para elegir el destino. */
    fun abrirAplicarStock() {
        // The loading flag is set only when a warehouse repository exists; without one the dialog
        // opens with whatever warehouse list the state already has.
        _uiState.update { it.copy(aplicarStock = AplicarStockDialogState(), cargandoBodegas = bodegaRepository != null) }
        val repo = bodegaRepository ?: return
        // A failure to load warehouses only stops the loading flag; no message is shown.
        lanzar(alError = { _uiState.update { it.copy(cargandoBodegas = false) } }) {
            // Inactive warehouses are filtered out on the client.
            val bodegas = repo.listar().filter { it.activo }
            _uiState.update { it.copy(bodegasActivas = bodegas, cargandoBodegas = false) }
        }
    }
    /**
     * Closing drops the warehouse choice with the dialog.
     */
    fun cerrarAplicarStock() = _uiState.update { it.copy(aplicarStock = null) }
    /** Sin cambiar de bodega el stock entra a la principal: se olvida la elegida. */
    fun toggleCambiarBodegaStock(cambiar: Boolean) = _uiState.update { s ->
        s.copy(aplicarStock = s.aplicarStock?.let { it.copy(cambiarBodega = cambiar, bodegaSeleccionadaId = it.bodegaSeleccionadaId.takeIf { cambiar }) })
    }
    /**
     * Picking a warehouse also turns on changing the warehouse and clears its error.
     */
    fun seleccionarBodegaStock(id: Long) = _uiState.update { s ->
        s.copy(aplicarStock = s.aplicarStock?.copy(cambiarBodega = true, bodegaSeleccionadaId = id, bodegaError = null))
    }

    fun confirmarAplicarStock() {
        val id = compraId() ?: return
        val dialogo = _uiState.value.aplicarStock ?: AplicarStockDialogState()
        _uiState.update { it.copy(aplicarStock = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(aplicarStock = dialogo.copy(error = e.mensaje)) } }) {
            // When the warehouse was not changed, bodegaSeleccionadaId is null and is sent that
            // way.
            repository.aplicarStock(clave(), id, dialogo.bodegaSeleccionadaId)
            _uiState.update { it.copy(aplicarStock = null) }
            recargarTrasAccion()
        }
    }

    /**
     * The costs dialog carries no choices, only its submit and error state.
     */
    fun abrirAplicarCostos() = _uiState.update { it.copy(aplicarCostos = AplicarCostosDialogState()) }
    fun cerrarAplicarCostos() = _uiState.update { it.copy(aplicarCostos = null) }

    fun confirmarAplicarCostos() {
        val id = compraId() ?: return
        // Each attempt and each error replaces the whole dialog state, since it has nothing else
        // to keep.
        _uiState.update { it.copy(aplicarCostos = AplicarCostosDialogState(isSubmitting = true)) }
        lanzar(alError = { e -> _uiState.update { it.copy(aplicarCostos = AplicarCostosDialogState(error = e.mensaje)) } }) {
            repository.aplicarCostos(clave(), id)
            _uiState.update { it.copy(aplicarCostos = null) }
            recargarTrasAccion()
        }
    }

    /** Abre la anulación; si la compra tiene pagos, trae las fuentes a las que puede volver el dinero. */
    fun abrirAnular() {
        // Payments count only when montoPagado is above zero; with no detail or no amount the
        // dialog needs no sources.
        val conPagos = (_uiState.value.detalle?.montoPagado?.signum() ?: 0) > 0
        // Without payments, or without the money-source repository, the dialog opens with no
        // source loading.
        val repo = fuenteDineroRepository.takeIf { conPagos }
        _uiState.update { it.copy(anular = AnularCompraDialogState(isCargandoFuentes = repo != null)) }
        repo ?: return
        lanzar(alError = { e -> _uiState.update { s -> s.copy(anular = s.anular?.copy(isCargandoFuentes = false, error = e.mensaje)) } }) {
            // Only active sources that accept income are offered; the constant values fill fields
            // the purchase dialog does not use.
            val fuentes = repo.listarActivas().filter { it.activa && it.permiteIngresos }.map { f ->
                FuenteDevolucionOption(f.id, f.nombre, TipoFuente.from(f.tipoFuente), f.nombreCajaFisica, false, null, f.saldoActual)
            }
            // If the dialog was closed while loading, s.anular is null and the result is dropped.
            _uiState.update { s -> s.copy(anular = s.anular?.copy(fuentes = fuentes, isCargandoFuentes = false)) }
        }
    }
    fun cerrarAnular() = _uiState.update { it.copy(anular = null) }
    fun updateMotivoAnular(motivo: String) = _uiState.update { s ->
        s.copy(anular = s.anular?.copy(motivo = motivo, motivoError = null))
    }
    fun seleccionarFuenteDevolucion(id: Long?) = _uiState.update { s ->
        s.copy(anular = s.anular?.copy(fuenteSeleccionadaId = id))
    }

    /** Anula la compra; el motivo es obligatorio. */
    fun confirmarAnular() {
        val id = compraId() ?: return
        val dialogo = _uiState.value.anular ?: return
        // A blank or spaces-only reason stops here with a field error and sends nothing.
        if (dialogo.motivo.isBlank()) {
            _uiState.update { it.copy(anular = dialogo.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        _uiState.update { it.copy(anular = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(anular = dialogo.copy(error = e.mensaje)) } }) {
            // The reason is sent trimmed; the source may be null, and no source is required.
            repository.anularCompra(clave(), id, AnularCompraRequest(dialogo.motivo.trim(), dialogo.fuenteSeleccionadaId))
            _uiState.update { it.copy(anular = null) }
            recargarTrasAccion()
        }
    }

    fun abrirDescartar() = _uiState.update { it.copy(descartar = DescartarCompraDialogState()) }
    fun cerrarDescartar() = _uiState.update { it.copy(descartar = null) }

    /** Descarta el borrador y cierra el panel. */
    fun confirmarDescartar() {
        // Discarding needs only the selected purchase; the dialog carries no choices.
        val id = compraId() ?: return
        _uiState.update { it.copy(descartar = DescartarCompraDialogState(isSubmitting = true)) }
        lanzar(alError = { e -> _uiState.update { it.copy(descartar = DescartarCompraDialogState(error = e.mensaje)) } }) {
            repository.descartarCompra(clave(), id)
            _uiState.update { it.copy(descartar = null) }
            // The discarded purchase is no longer shown: the panel closes before the list reloads.
            cerrarPanel()
            refresh()
        }
    }

    // ── PAGOS ────────────────────────────────────────────────────────

    fun abrirPagos() {
        // Opening payments always starts a blank payment form and loads the money sources.
        _uiState.update { it.copy(panelMode = CompraPanelMode.PAGOS, pagoForm = PagoCompraFormState()) }
        cargarFuentesSelector()
    }

    /**
     * Back to the detail; the payment form keeps what was typed until the next abrirPagos.
     */
    fun cerrarPagos() = _uiState.update { it.copy(panelMode = CompraPanelMode.DETALLE) }

    /**
     * Raw update: no recalculation runs here; validation happens in intentarRegistrarPago.
     */
    fun updatePagoForm(cambio: (PagoCompraFormState) -> PagoCompraFormState) = _uiState.update { it.copy(pagoForm = cambio(it.pagoForm)) }

    /** La cancelación salda todo el saldo: el monto bruto pasa a ser el saldo pendiente. */
    fun cambiarTipoPago(tipo: String) = _uiState.update { s ->
        val saldo = s.detalle?.saldoPendiente?.let { it.aCentavos() }
        // Only CANCELACION overwrites the amount, with the pending balance in cents: a balance of
        // 125.50 becomes 12550. Other types keep the amount as it is, even when leaving
        // CANCELACION.
        s.copy(pagoForm = s.pagoForm.copy(tipoPagoCompra = tipo, montoError = null,
            montoBrutoCents = if (tipo == "CANCELACION") saldo else s.pagoForm.montoBrutoCents))
    }

    /**
     * The new uid is one above the highest in use: uids [1, 3] give 4, no lines give 1. Removed
     * uids are not reused while a higher one exists.
     */
    fun agregarFuentePago() = _uiState.update { s ->
        val uid = (s.pagoForm.fuentes.maxOfOrNull { it.uid } ?: 0L) + 1L
        s.copy(pagoForm = s.pagoForm.copy(fuentes = s.pagoForm.fuentes + FuentePagoLinea(uid)))
    }

    /**
     * An unknown uid changes nothing.
     */
    fun quitarFuentePago(uid: Long) = _uiState.update { s ->
        s.copy(pagoForm = s.pagoForm.copy(fuentes = s.pagoForm.fuentes.filterNot { it.uid == uid }))
    }

    /**
     * Only the line with that uid is changed; the others are kept.
     */
    fun actualizarFuentePago(uid: Long, cambio: (FuentePagoLinea) -> FuentePagoLinea) = _uiState.update { s ->
        s.copy(pagoForm = s.pagoForm.copy(fuentes = s.pagoForm.fuentes.map { if (it.uid == uid) cambio(it) else it }))
    }

    /**
     * Records which payment line asked for a source, then refreshes the source list.
     */
    fun abrirSelectorFuentePago(uid: Long) {
        _uiState.update { it.copy(mostrarSelectorFuentePago = true, pagoFuenteUid = uid) }
        cargarFuentesSelector()
    }

    /**
     * Closing clears which line asked, so a late pick updates no line.
     */
    fun cerrarSelectorFuentePago() = _uiState.update { it.copy(mostrarSelectorFuentePago = false, pagoFuenteUid = null) }

    /** La fuente elegida va a la línea de pago que abrió el selector; una sola fuente toma todo el neto. */
    fun seleccionarFuenteEnPago(f: FuenteDineroComboResponse) = _uiState.update { s ->
        val uid = s.pagoFuenteUid
        // Whether this is the only payment line decides if it may take the whole net amount.
        val unaSola = s.pagoForm.fuentes.size == 1
        s.copy(
            mostrarSelectorFuentePago = false, pagoFuenteUid = null,
            pagoForm = s.pagoForm.copy(fuentes = s.pagoForm.fuentes.map {
                // Only the line that opened the selector changes. An amount already typed is kept;
                // otherwise a single line takes the net amount when it is above zero. Example: net
                // 8000 cents and one empty line gives 8000; with two lines it stays null.
                if (it.uid != uid) it
                else it.copy(fuenteDineroId = f.id, nombreFuente = f.nombre, montoCents = it.montoCents ?: s.pagoForm.montoNetoCents.takeIf { unaSola && it > 0 })
            }),
        )
    }

    fun cargarFuentesSelector() {
        // Shared by the payment, intention and adjustment selectors; without the repository
        // nothing loads and no loading flag is set.
        val repo = fuenteDineroRepository ?: return
        _uiState.update { it.copy(selectorFuenteLoading = true, selectorFuenteError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(selectorFuenteLoading = false, selectorFuenteError = e.mensaje) } }) {
            // All active sources are offered here, without the income filter used when cancelling.
            val fuentes = repo.listarActivas()
            _uiState.update { it.copy(fuentesSelectorItems = fuentes, selectorFuenteLoading = false) }
        }
    }

    /** Valida el pago contra el saldo y las fuentes; si es válido pide confirmación. */
    fun intentarRegistrarPago() {
        // Without a loaded detail and its pending balance, nothing is validated.
        val saldo = _uiState.value.detalle?.saldoPendiente?.let { it.aCentavos() } ?: return
        // Validation checks the amount against the balance in cents and marks the sources.
        val form = _uiState.value.pagoForm.validar(saldo)
        _uiState.update { it.copy(pagoForm = form) }
        // The confirmation opens only with no amount error, every source complete and no rounding
        // notice.
        if (form.montoError == null && form.fuentesCompletas && form.redondeoMensaje == null) {
            _uiState.update { it.copy(confirmarPago = ConfirmarPagoDialogState()) }
        }
    }

    fun cerrarConfirmarPago() = _uiState.update { it.copy(confirmarPago = null) }

    /** Registra el pago; un abono que deja solo un saldo de redondeo se registra si se acepta de forma explícita. */
    fun confirmarRegistrarPago(aceptarSaldoMinimo: Boolean = false) {
        val id = compraId() ?: return
        val form = _uiState.value.pagoForm
        // The balance is read again from the current detail, not kept from validation.
        val saldo = _uiState.value.detalle?.saldoPendiente?.let { it.aCentavos() } ?: return
        // A payment that would leave only a rounding balance stops here; the UI must call again
        // with aceptarSaldoMinimo true.
        if (form.abonoDejaSoloRedondeo(saldo) && !aceptarSaldoMinimo) return
        // Empty amounts are sent as zero, and a source line without a source id is sent with id 0.
        val request = RegistrarPagoRequest(
            montoBruto = centavosADecimal(form.montoBrutoCents ?: 0L),
            descuentoFinanciero = centavosADecimal(form.descuentoFinancieroCents ?: 0L),
            referenciaExterna = form.referenciaExterna.trim().ifBlank { null },
            observacion = form.observacion.trim().ifBlank { null },
            fuentes = form.fuentes.map {
                // Amounts go out as decimals converted from cents; a blank payment reference
                // becomes null.
                FuentePagoRequest(it.fuenteDineroId ?: 0L, it.metodoPago, centavosADecimal(it.montoCents ?: 0L), it.referenciaPago.ifBlank { null })
            },
        )
        // The confirmation dialog shows submitting; the payment form stays until the call
        // succeeds.
        _uiState.update { it.copy(confirmarPago = ConfirmarPagoDialogState(isSubmitting = true)) }
        lanzar(alError = { e -> _uiState.update { it.copy(confirmarPago = ConfirmarPagoDialogState(error = e.mensaje)) } }) {
            repository.registrarPago(clave(), id, request)
            // Success resets the payment form to blank along with closing the confirmation.
            _uiState.update { it.copy(confirmarPago = null, pagoForm = PagoCompraFormState()) }
            recargarTrasAccion()
        }
    }

    /**
     * The dialog remembers which payment it cancels.
     */
    fun abrirAnularPago(pagoId: Long) = _uiState.update { it.copy(anularPago = AnularPagoDialogState(pagoId)) }
    fun cerrarAnularPago() = _uiState.update { it.copy(anularPago = null) }
    /**
     * Typing clears the field error and the general error together.
     */
    fun updateMotivoAnularPago(motivo: String) = _uiState.update { s ->
        s.copy(anularPago = s.anularPago?.copy(motivo = motivo, motivoError = null, error = null))
    }

    fun confirmarAnularPago() {
        val id = compraId() ?: return
        // Without an open dialog there is no payment id, so nothing is sent.
        val dialogo = _uiState.value.anularPago ?: return
        if (dialogo.motivo.isBlank()) {
            // El diálogo de pagos muestra `error` bajo el motivo.
            _uiState.update { it.copy(anularPago = dialogo.copy(motivoError = "El motivo es obligatorio", error = "El motivo es obligatorio")) }
            return
        }
        _uiState.update { it.copy(anularPago = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(anularPago = dialogo.copy(error = e.mensaje)) } }) {
            // The reason is sent trimmed, with the purchase and the payment from the dialog.
            repository.anularPago(clave(), id, dialogo.pagoId, AnularPagoRequest(dialogo.motivo.trim()))
            _uiState.update { it.copy(anularPago = null) }
            recargarTrasAccion()
        }
    }

    // ── AJUSTES DE PROVEEDOR ─────────────────────────────────────────

    /** Fuera del pago el ajuste puede llevar reintegro: trae las fuentes a las que el proveedor devuelve el dinero. */
    fun abrirAjusteDetalle() {
        // Adjustments made outside a payment may carry a refund, so the money sources are loaded.
        _uiState.update { it.copy(registrarAjuste = RegistrarAjusteDialogState(enPago = false)) }
        cargarFuentesSelector()
    }
    /**
     * An adjustment inside a payment loads no sources.
     */
    fun abrirAjustePago() = _uiState.update { it.copy(registrarAjuste = RegistrarAjusteDialogState(enPago = true)) }
    fun cerrarRegistrarAjuste() = _uiState.update { it.copy(registrarAjuste = null) }

    /** Registra el ajuste (nota de crédito o débito) sobre la compra abierta. */
    fun registrarAjuste(ajuste: AjusteProveedorForm) {
        val id = compraId() ?: return
        // If the dialog is not open, it behaves as an adjustment outside a payment.
        val dialogo = _uiState.value.registrarAjuste ?: RegistrarAjusteDialogState(enPago = false)
        _uiState.update { it.copy(registrarAjuste = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(registrarAjuste = dialogo.copy(error = e.mensaje)) } }) {
            // The refund is requested only when the adjustment has a refund source.
            repository.registrarAjuste(clave(), id, ajuste.toRegistrarRequest(conReintegro = ajuste.fuenteReintegroId != null))
            _uiState.update { it.copy(registrarAjuste = null) }
            recargarTrasAccion()
        }
    }

    /**
     * The dialog remembers which adjustment it cancels.
     */
    fun abrirAnularAjuste(ajusteId: Long) = _uiState.update { it.copy(anularAjuste = AnularAjusteDialogState(ajusteId)) }
    fun cerrarAnularAjuste() = _uiState.update { it.copy(anularAjuste = null) }
    fun updateMotivoAnularAjuste(motivo: String) = _uiState.update { s ->
        s.copy(anularAjuste = s.anularAjuste?.copy(motivo = motivo, motivoError = null))
    }

    fun confirmarAnularAjuste() {
        val id = compraId() ?: return
        val dialogo = _uiState.value.anularAjuste ?: return
        // A blank reason stops here, as when cancelling the purchase.
        if (dialogo.motivo.isBlank()) {
            _uiState.update { it.copy(anularAjuste = dialogo.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        _uiState.update { it.copy(anularAjuste = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(anularAjuste = dialogo.copy(error = e.mensaje)) } }) {
            // The reason is sent trimmed, with the purchase and the adjustment from the dialog.
            repository.anularAjuste(clave(), id, dialogo.ajusteId, AnularAjusteCompraRequest(dialogo.motivo.trim()))
            _uiState.update { it.copy(anularAjuste = null) }
            recargarTrasAccion()
        }
    }

    // ── SELECTORES DEL FORMULARIO (proveedor y producto) ─────────────

    fun cargarProveedores() {
        // Without the supplier repository, neither selector gets a list.
        val repo = proveedorRepository ?: return
        _uiState.update { it.copy(isCargandoProveedores = true, proveedoresError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(isCargandoProveedores = false, proveedoresError = e.mensaje) } }) {
            val lista = repo.obtenerSelector()
            _uiState.update { it.copy(proveedores = lista, isCargandoProveedores = false) }
        }
    }

    /**
     * The list reloads on every opening, so new suppliers show up.
     */
    fun abrirSelectorProveedor() {
        _uiState.update { it.copy(mostrarSelectorProveedor = true) }
        cargarProveedores()
    }

    fun cerrarSelectorProveedor() = _uiState.update { it.copy(mostrarSelectorProveedor = false) }

    /**
     * Choosing a supplier fills its id, name and invoice flag, and clears the supplier error.
     */
    fun seleccionarProveedorEnForm(p: ProveedorSelectorResponse) = _uiState.update {
        it.copy(
            mostrarSelectorProveedor = false,
            form = it.form.copy(proveedorId = p.id, nombreProveedor = p.nombre, proveedorEmiteFactura = p.emiteFactura, proveedorError = null),
        )
    }

    // ── SELECTOR DE PRODUCTO Y LÍNEA EN CAPTURA ──────────────────────

    fun abrirSelectorProducto() = abrirSelector(paraB = false)

    /**
     * The B selector fills the second product of a cross bonus.
     */
    fun abrirSelectorProductoB() = abrirSelector(paraB = true)

    /** Abre el selector sobre el catálogo local; si el espejo está vacío, lo sincroniza antes. */
    private fun abrirSelector(paraB: Boolean) {
        // The selector opens even without a local catalog; it then stays with no results.
        _uiState.update { it.copy(mostrarSelectorProducto = true, selectorProductoParaB = paraB) }
        val sync = productoSync ?: return
        viewModelScope.launch {
            // A failure to count the local products is treated as an empty catalog, which starts a
            // sync.
            val vacio = runCatching { sync.contarLocal() == 0 }.getOrDefault(true)
            // With local data, the last query runs again instead of syncing.
            if (vacio) reintentarSelectorProducto() else buscarProducto(_uiState.value.selectorProductoQuery)
        }
    }

    fun cerrarSelectorProducto() = _uiState.update { it.copy(mostrarSelectorProducto = false) }

    /**
     * Prevents a second sync from starting while one is running.
     */
    private var sincronizandoSelector = false

    fun buscarProducto(query: String) {
        // The query is stored first, so a later sync searches with it.
        _uiState.update { it.copy(selectorProductoQuery = query, selectorProductoLoading = true) }
        // Without a catalog, loading stops at once and the query is still kept.
        val repo = productoSync ?: return _uiState.update { it.copy(selectorProductoLoading = false) }
        viewModelScope.launch {
            // Searches only the local copy; no backend call is made here.
            val items = repo.buscarParaSelector(query)
            _uiState.update { it.copy(productosSelectorItems = items, selectorProductoLoading = false) }
        }
    }

    /**
     * "Sincronizar" del selector: trae del backend los productos nuevos o cambiados al espejo local y
     * vuelve a buscar. Sin conexión se queda con el catálogo local.
     */
    fun reintentarSelectorProducto() {
        val sync = productoSync ?: return
        // A second tap while a sync is running is ignored.
        if (sincronizandoSelector) return
        sincronizandoSelector = true
        // The sync notices are reset so the previous result is not shown during this run.
        _uiState.update { it.copy(selectorProductoLoading = true, selectorProductoSyncActualizado = false, selectorProductoSyncCount = 0) }
        viewModelScope.launch {
            var cambiados = 0
            var fallo = false
            try {
                // Progress keeps the last processed count when the total is above zero. Example:
                // reports (10, 40) then (40, 40) leave 40; a total of 0 leaves 0.
                sync.sincronizar { procesados, total -> if (total > 0) cambiados = procesados }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Sin conexión: se busca en lo que ya hay localmente.
                fallo = true
            } finally {
                // The flag is cleared on success, failure and cancellation, so a new sync can
                // start.
                sincronizandoSelector = false
            }
            // Searches with the query as it is now, which may have changed during the sync; this
            // runs even after a failed sync.
            val items = sync.buscarParaSelector(_uiState.value.selectorProductoQuery)
            _uiState.update {
                it.copy(productosSelectorItems = items, selectorProductoLoading = false,
                    selectorProductoSyncActualizado = cambiados == 0 && !fallo, selectorProductoSyncCount = cambiados)
            }
        }
    }

    /** El producto elegido va a la línea en captura (producto A, o B en una bonificación cruzada). */
    fun seleccionarProducto(p: ProductoConPresentacionesLocal) {
        // Which product the pick is for is read before the selector closes.
        val paraB = _uiState.value.selectorProductoParaB
        _uiState.update { s ->
            val lf = s.lineaForm
            s.copy(
                mostrarSelectorProducto = false,
                lineaForm = if (paraB) lf.copy(
                    productoIdB = p.producto.id, nombreProductoB = p.producto.nombre, urlImagenThumbB = p.producto.urlImagenThumb,
                    unidadBaseAbrevB = p.producto.unidadMedidaAbreviatura, presentacionIdB = null, nombrePresentacionB = "",
                    costoReferenciaUnitarioB = p.producto.precioCostoReferencia, productoBError = null,
                ) else lf.copy(
                    productoId = p.producto.id, nombreProducto = p.producto.nombre, urlImagenThumb = p.producto.urlImagenThumb,
                    unidadBaseAbrev = p.producto.unidadMedidaAbreviatura, presentacionId = null, nombrePresentacion = "",
                    presentacionBonifId = null, nombrePresentacionBonif = "",
                    costoAnteriorUnitario = p.producto.precioCostoReferencia.takeIf { it > 0.0 }, productoError = null,
                ),
            )
        }
        // Presentations load after the capture is updated; the earlier presentation choice was
        // cleared above.
        cargarPresentaciones(p, paraB)
    }

    /** Presentaciones de compra del producto; sin conexión, las del catálogo local. La principal queda elegida. */
    private fun cargarPresentaciones(p: ProductoConPresentacionesLocal, paraB: Boolean) {
        // A and B have separate loading flags, so both can be shown at the same time.
        _uiState.update { if (paraB) it.copy(cargandoPresentacionesB = true) else it.copy(cargandoPresentaciones = true) }
        viewModelScope.launch {
            // The backend list, filtered to active presentations. A null result (no repository) or
            // a failure falls back to the local catalog; an empty list from the backend does not.
            val lista = try {
                presentaciones?.listarParaCompras(p.producto.id)?.filter { it.activo }
            } catch (e: CancellationException) {
                // Cancellation is rethrown; only other failures fall back to local data.
                throw e
            } catch (e: Exception) {
                null
            } ?: p.presentaciones.filter { it.activo }.map {
                // Local factors and prices are doubles, turned into decimal text with no
                // scientific notation: 0.5 gives "0.5", 1e-7 gives "0.0000001".
                PresentacionProductoResponse(
                    id = it.id, productoId = it.productoId, nombrePresentacion = it.nombrePresentacion,
                    factorConversion = Decimal(java.math.BigDecimal.valueOf(it.factorConversion).toPlainString()), esPrincipal = it.esPrincipal,
                    precioVenta = Decimal(java.math.BigDecimal.valueOf(it.precioVenta).toPlainString()),
                )
            }
            // The presentation list for A or B is replaced and its loading flag cleared.
            _uiState.update {
                if (paraB) it.copy(presentacionesDisponiblesB = lista, cargandoPresentacionesB = false)
                else it.copy(presentacionesDisponibles = lista, cargandoPresentaciones = false)
            }
            (lista.firstOrNull { it.esPrincipal } ?: lista.singleOrNull())?.let {
                // Goes through the normal pick path, so the proposed cost and derived values are
                // set as if the user had picked it.
                if (paraB) seleccionarPresentacionEnLineaB(it) else seleccionarPresentacionEnLinea(it)
            }
        }
    }

    fun quitarProductoEnLinea() = _uiState.update {
        // Clears product A, its presentation, its previous cost and its price, and empties the A
        // presentation list.
        it.copy(lineaForm = it.lineaForm.copy(productoId = null, nombreProducto = "", urlImagenThumb = null, presentacionId = null,
            nombrePresentacion = "", costoAnteriorUnitario = null, precioVentaCents = null), presentacionesDisponibles = emptyList())
    }

    /** Elige la presentación; sin costo capturado propone el costo de referencia llevado a la presentación. */
    fun seleccionarPresentacionEnLinea(p: PresentacionProductoResponse) = updateLineaForm { lf ->
        val factor = p.factorConversion.toString().toDoubleOrNull() ?: 1.0
        // Selling price is stored in cents. The cost is proposed only while the cost field is
        // blank: reference unit cost × factor, to 2 decimals. Example: 1.25 × 12 gives "15".
        lf.copy(
            presentacionId = p.id, nombrePresentacion = p.nombrePresentacion, factorConversion = p.factorConversion, presentacionError = null,
            precioVentaCents = p.precioVenta?.let { it.aCentavos() },
            costoPresentacion = lf.costoPresentacion.ifBlank { lf.costoAnteriorUnitario?.let { textoMonto(it * factor) } ?: "" },
        )
    }

    /**
     * The factor goes back to 1 so later cost proposals use the base unit.
     */
    fun quitarPresentacionEnLinea() = updateLineaForm { it.copy(presentacionId = null, nombrePresentacion = "", factorConversion = Decimal("1")) }

    /** Presentación de la bonificación del mismo producto; null la quita. */
    fun seleccionarPresentacionBonif(p: PresentacionProductoResponse?) = updateLineaForm {
        // Passing null clears the bonus presentation and sets its factor back to 1.
        it.copy(presentacionBonifId = p?.id, nombrePresentacionBonif = p?.nombrePresentacion.orEmpty(),
            factorConversionBonif = p?.factorConversion ?: Decimal("1"), presentacionBonifError = null)
    }

    fun quitarProductoEnLineaB() = _uiState.update {
        // Clears product B and its presentation, and empties the B presentation list.
        it.copy(lineaForm = it.lineaForm.copy(productoIdB = null, nombreProductoB = "", urlImagenThumbB = null, presentacionIdB = null,
            nombrePresentacionB = "", costoReferenciaUnitarioB = null), presentacionesDisponiblesB = emptyList())
    }

    /**
     * Same proposal as for A, from B's reference cost; a cost already typed is kept.
     */
    fun seleccionarPresentacionEnLineaB(p: PresentacionProductoResponse) = updateLineaForm { lf ->
        val factor = p.factorConversion.toString().toDoubleOrNull() ?: 1.0
        // A factor that cannot be read as a number counts as 1.
        lf.copy(presentacionIdB = p.id, nombrePresentacionB = p.nombrePresentacion, factorConversionB = p.factorConversion, presentacionBError = null,
            costoPresentacionB = lf.costoPresentacionB.ifBlank { lf.costoReferenciaUnitarioB?.let { textoMonto(it * factor) } ?: "" })
    }

    /**
     * Cambia la línea en captura y recalcula lo derivado: el costo por presentación cuando se captura
     * por subtotal, y el descuento que sale del porcentaje.
     */
    fun updateLineaForm(cambio: (LineaCompraFormState) -> LineaCompraFormState) = _uiState.update { s ->
        var lf = cambio(s.lineaForm)
        // Text that is not a number counts as quantity 0, which skips the cost-from-subtotal step.
        val cant = numeroOrNull(lf.cantidad) ?: 0.0
        if (lf.ingresarPorSubtotal && cant > 0.0) {
            // When entering by subtotal, the unit cost is the subtotal divided by the quantity, to
            // 6 decimals: 10000 cents over 3 gives "33.333333". No subtotal clears the cost.
            lf = lf.copy(costoPresentacion = lf.subtotalManualCents?.let { textoMonto(it / 100.0 / cant, 6) } ?: "")
        }
        // Rounded to cents: 3 × 33.333333 × 100 is 9999.9999, which gives 10000, so the subtotal
        // typed in comes back.
        val subtotalCents = Math.round(cant * (lf.costoPresentacionValue ?: 0.0) * 100)
        // The discount from the percentage is taken on that subtotal in cents.
        s.copy(lineaForm = lf.copy(descuentoPctCalculadoCents = porcentajeDe(subtotalCents, lf.descuentoComercialPct)))
    }

    /** Agrega la línea en captura al formulario (creación, edición o desglose) y deja la captura lista para otra. */
    fun agregarLineaAlFormCreacion() {
        val s = _uiState.value
        // An invalid capture adds nothing; its errors were already written into the capture.
        val lineas = lineasDeCaptura(s.lineaForm, s.form) ?: return
        _uiState.update {
            // Lines are appended and totals recalculated; the capture is cleared for the next line
            // but keeps its line type, and both presentation lists are emptied.
            it.copy(
                form = it.form.copy(lineasForm = it.form.lineasForm + lineas).conTotales(),
                lineaForm = it.lineaForm.limpiaParaSiguienteLinea().copy(tipoLinea = it.lineaForm.tipoLinea),
                presentacionesDisponibles = emptyList(), presentacionesDisponiblesB = emptyList(),
            )
        }
    }

    /**
     * Valida la línea en captura y la convierte en líneas del formulario: una sola, o dos en la
     * bonificación cruzada (la B ligada a la A), o el grupo completo en la bonificación grupal.
     * null si no es válida (los errores quedan en la captura).
     */
    private fun lineasDeCaptura(lf0: LineaCompraFormState, form: CompraFormState): List<LineaCompraItemForm>? {
        // New uids start above both the form's uids and the saved line ids of the purchase being
        // edited, since saving an edit tells saved lines apart by uid. Example: form uids up to 4
        // and saved ids up to 120 give 121.
        var uid = maxOf(form.lineasForm.maxOfOrNull { it.uid } ?: 0L, _uiState.value.compraEnEdicion?.lineas?.maxOfOrNull { it.id } ?: 0L) + 1L
        if (lf0.tipoLinea == "BONIFICACION_GRUPAL") {
            // A group needs at least one bought and one bonus item; otherwise nothing is added and
            // no error is set.
            if (lf0.grupalBaseDrafts.isEmpty() || lf0.grupalBonusDrafts.isEmpty()) return null
            // A short random id, shared by every line of the group so they can be removed
            // together.
            val grupo = UUID.randomUUID().toString().take(8)
            // The proration mode is the same for every line of the group.
            val prorrateo = if (lf0.grupalProrrateoUniforme) "UNIFORME" else "ABSORCION"
            // Bought items become REGULAR lines and bonus items BONIFICACION_GRUPAL lines,
            // numbered one after another in that order.
            return (lf0.grupalBaseDrafts + lf0.grupalBonusDrafts).map { d ->
                LineaCompraItemForm(
                    uid = uid++, productoId = d.productoId, nombreProducto = d.nombreProducto, urlImagenThumb = d.urlImagenThumb,
                    presentacionId = d.presentacionId, nombrePresentacion = d.nombrePresentacion, factorConversion = d.factorConversion,
                    cantidad = d.cantidad, costoPresentacion = d.costoPresentacion, subtotal = d.subtotal,
                    tipoLinea = if (d.esBonus) "BONIFICACION_GRUPAL" else "REGULAR", descuentoComercialCents = d.descuentoComercialCents,
                    descuentoComercialPct = d.descuentoComercialPct, descuentoComercialEsMonto = d.descuentoComercialEsMonto,
                    impuestoCents = d.impuestoCents, grupoBonifId = grupo, prorrateoGrupal = prorrateo, unidadBaseAbrev = d.unidadBaseAbrev,
                )
            }
        }
        // Group captures skip this validation; other types must pass it.
        val lf = lf0.validar()
        if (!lf.esValido()) {
            _uiState.update { it.copy(lineaForm = lf) }
            // The invalid capture, with its errors, was written above so the UI shows them.
            return null
        }
        val cant = numeroOrNull(lf.cantidad) ?: 0.0
        val esCruzada = lf.tipoLinea == "BONIFICACION_CRUZADA"
        // The product and presentation assertions rely on esValido having required them. In a
        // cross bonus the A line is stored as REGULAR; a blank cost is sent as "0".
        val a = LineaCompraItemForm(
            uid = uid++, productoId = lf.productoId!!, nombreProducto = lf.nombreProducto, urlImagenThumb = lf.urlImagenThumb,
            presentacionId = lf.presentacionId!!, nombrePresentacion = lf.nombrePresentacion, factorConversion = lf.factorConversion,
            cantidad = lf.cantidad, costoPresentacion = lf.costoPresentacion.ifBlank { "0" },
            subtotal = Decimal(textoMonto(cant * (lf.costoPresentacionValue ?: 0.0))),
            tipoLinea = if (esCruzada) "REGULAR" else lf.tipoLinea, descuentoComercialCents = lf.descuentoComercialCents,
            descuentoComercialPct = lf.descuentoComercialPct, descuentoComercialEsMonto = lf.descuentoComercialEsMonto,
            impuestoCents = lf.impuestoCents, motivoLinea = lf.motivoLinea,
            cantidadBonificada = if (lf.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") lf.cantidadBonificada else "",
            nombrePresentacionBonif = lf.nombrePresentacionBonif, factorConversionBonif = lf.factorConversionBonif,
            unidadBaseAbrev = lf.unidadBaseAbrev,
        )
        // Only the cross bonus produces a second line.
        if (!esCruzada) return listOf(a)
        // An unreadable B quantity counts as 0 for B's subtotal.
        val cantB = numeroOrNull(lf.cantidadB) ?: 0.0
        // B takes the uid after A's and points back to A through relacionadoUid, which is how
        // removing A also removes B.
        val b = LineaCompraItemForm(
            uid = uid, productoId = lf.productoIdB!!, nombreProducto = lf.nombreProductoB, urlImagenThumb = lf.urlImagenThumbB,
            presentacionId = lf.presentacionIdB!!, nombrePresentacion = lf.nombrePresentacionB, factorConversion = lf.factorConversionB,
            cantidad = lf.cantidadB, costoPresentacion = lf.costoPresentacionB,
            subtotal = Decimal(textoMonto(cantB * (lf.costoPresentacionValueB ?: 0.0))),
            tipoLinea = "BONIFICACION_CRUZADA", relacionadoUid = a.uid, unidadBaseAbrev = lf.unidadBaseAbrevB,
        )
        // A comes first, then B.
        return listOf(a, b)
    }

    /** Quita una línea del formulario con las que van ligadas a ella (su bonificación cruzada o su grupo). */
    fun eliminarLineaDelFormCreacion(uid: Long) = _uiState.update { s ->
        val linea = s.form.lineasForm.firstOrNull { it.uid == uid } ?: return@update s
        // Removes the line, any line linked to it, and its whole bonus group. Removing a B line
        // removes only B, since nothing points to it. An unknown uid leaves the form unchanged.
        s.copy(form = s.form.copy(lineasForm = s.form.lineasForm.filterNot {
            it.uid == uid || it.relacionadoUid == uid || (linea.grupoBonifId != null && it.grupoBonifId == linea.grupoBonifId)
        }).conTotales())
    }

    /** Agrega lo capturado (producto, presentación, cantidad y costo) al grupo como comprado o como bonificado. */
    fun agregarDraftGrupal(esBonus: Boolean) = _uiState.update { s ->
        val lf = s.lineaForm
        // Without a product or presentation the item is silently not added.
        val productoId = lf.productoId ?: return@update s
        val presentacionId = lf.presentacionId ?: return@update s
        // A missing, unreadable or non-positive quantity sets the quantity error and adds nothing.
        if ((numeroOrNull(lf.cantidad) ?: 0.0) <= 0.0) return@update s.copy(lineaForm = lf.copy(cantidadError = "La cantidad es obligatoria"))
        // A bonus item gets the suggested cost to 6 decimals, or "0" when none is suggested; a
        // bought item uses the cost typed in, with blank as "0".
        val costo = if (esBonus) lf.costoSugeridoBonusGrupal(productoId, lf.factorValue)?.let { textoMonto(it, 6) } ?: "0" else lf.costoPresentacion.ifBlank { "0" }
        // The uid is one above the highest across both lists. A bonus item carries no discount
        // amount and no tax.
        val d = GrupalLineaDraft(
            uid = ((lf.grupalBaseDrafts + lf.grupalBonusDrafts).maxOfOrNull { it.uid } ?: 0L) + 1L,
            productoId = productoId, nombreProducto = lf.nombreProducto, urlImagenThumb = lf.urlImagenThumb,
            presentacionId = presentacionId, nombrePresentacion = lf.nombrePresentacion, factorConversion = lf.factorConversion,
            cantidad = lf.cantidad, costoPresentacion = costo,
            subtotal = Decimal(textoMonto((numeroOrNull(lf.cantidad) ?: 0.0) * (numeroOrNull(costo) ?: 0.0))), esBonus = esBonus,
            descuentoComercialCents = lf.descuentoComercialCents.takeIf { !esBonus }, descuentoComercialPct = lf.descuentoComercialPct,
            descuentoComercialEsMonto = lf.descuentoComercialEsMonto, impuestoCents = lf.impuestoCents.takeIf { !esBonus },
            unidadBaseAbrev = lf.unidadBaseAbrev,
        )
        // The capture starts over but keeps the line type, the proration choice and both lists, so
        // the next item can be captured.
        val limpia = LineaCompraFormState(tipoLinea = lf.tipoLinea, grupalProrrateoUniforme = lf.grupalProrrateoUniforme,
            grupalBaseDrafts = if (esBonus) lf.grupalBaseDrafts else lf.grupalBaseDrafts + d,
            grupalBonusDrafts = if (esBonus) lf.grupalBonusDrafts + d else lf.grupalBonusDrafts)
        s.copy(lineaForm = limpia, presentacionesDisponibles = emptyList())
    }

    /**
     * Removes the item from whichever list holds it, through updateLineaForm so the derived values
     * are recalculated.
     */
    fun eliminarDraftGrupal(uid: Long) = updateLineaForm {
        it.copy(grupalBaseDrafts = it.grupalBaseDrafts.filterNot { d -> d.uid == uid }, grupalBonusDrafts = it.grupalBonusDrafts.filterNot { d -> d.uid == uid })
    }

    // ── FUENTES DE LA INTENCIÓN DE PAGO (formulario) ─────────────────

    fun agregarFuenteIntencion() = updateForm { f ->
        f.copy(intencionFuentes = f.intencionFuentes + FuenteIntencionItemForm(uid = (f.intencionFuentes.maxOfOrNull { it.uid } ?: 0L) + 1L))
    }

    /**
     * Goes through updateForm, so totals are recalculated like any other form change.
     */
    fun eliminarFuenteIntencion(uid: Long) = updateForm { f -> f.copy(intencionFuentes = f.intencionFuentes.filterNot { it.uid == uid }) }

    /**
     * Only the source with that uid is changed.
     */
    fun updateFuenteIntencion(uid: Long, cambio: (FuenteIntencionItemForm) -> FuenteIntencionItemForm) = updateForm { f ->
        f.copy(intencionFuentes = f.intencionFuentes.map { if (it.uid == uid) cambio(it) else it })
    }

    /**
     * Records which intention source asked for a pick, then loads the sources.
     */
    fun abrirSelectorFuente(uid: Long) {
        _uiState.update { it.copy(mostrarSelectorFuente = true, fuenteSelectorItemUid = uid) }
        cargarFuentesSelector()
    }

    fun cerrarSelectorFuente() = _uiState.update { it.copy(mostrarSelectorFuente = false, fuenteSelectorItemUid = null) }

    fun seleccionarFuenteEnIntencion(f: FuenteDineroComboResponse) {
        // The uid is read before closing, since closing clears it.
        val uid = _uiState.value.fuenteSelectorItemUid
        cerrarSelectorFuente()
        // With no recorded line the pick is dropped.
        if (uid != null) updateFuenteIntencion(uid) { it.copy(fuenteDineroId = f.id, nombreFuente = f.nombre, fuenteError = null) }
    }

    // ── AJUSTES DEL FORMULARIO (intención de ajuste al registrar) ─────

    fun abrirAjusteForm(uid: Long?) = _uiState.update { s ->
        val siguiente = (s.form.ajustesForm.maxOfOrNull { it.uid } ?: 0L) + 1L
        // Opens the adjustment with that uid for editing, or a new one with the next free uid when
        // the uid is null or not found.
        s.copy(ajusteEnEdicion = s.form.ajustesForm.firstOrNull { it.uid == uid } ?: AjusteProveedorForm(uid = siguiente))
    }

    /**
     * Only the draft being edited changes; the form's list stays as it was until saved.
     */
    fun actualizarBorradorAjuste(ajuste: AjusteProveedorForm) = _uiState.update { it.copy(ajusteEnEdicion = ajuste) }

    fun cerrarAjusteForm() = _uiState.update { it.copy(ajusteEnEdicion = null) }

    /**
     * Saving replaces the adjustment with the same uid; the saved one moves to the end of the
     * list.
     */
    fun guardarAjusteForm(ajuste: AjusteProveedorForm) = _uiState.update { s ->
        val otros = s.form.ajustesForm.filterNot { it.uid == ajuste.uid }
        // This does not go through updateForm, so no totals are recalculated.
        s.copy(ajusteEnEdicion = null, form = s.form.copy(ajustesForm = otros + ajuste))
    }

    /**
     * Goes through updateForm, which recalculates totals.
     */
    fun quitarAjusteForm(uid: Long) = updateForm { f -> f.copy(ajustesForm = f.ajustesForm.filterNot { it.uid == uid }) }

    /**
     * Monto sugerido de un ajuste (en centavos): la cantidad por el costo de la línea a la que se
     * refiere, sea del formulario o de la compra guardada. null si no hay línea o cantidad.
     */
    fun montoSugeridoAjusteCents(lineaUid: String, cantidad: String): Long? {
        // No positive quantity, or a line reference that is not a number, gives null.
        val cant = numeroOrNull(cantidad)?.takeIf { it > 0.0 } ?: return null
        val id = lineaUid.toLongOrNull() ?: return null
        val s = _uiState.value
        // The form line with that uid is searched first, then the saved purchase line with that
        // id.
        val costo = s.form.lineasForm.firstOrNull { it.uid == id }?.let { numeroOrNull(it.costoPresentacion) }
            ?: s.detalle?.lineas?.firstOrNull { it.id == id }?.costoUnitario?.toString()?.toDoubleOrNull()
            ?: return null
        // Rounded to cents: quantity 2 at cost 12.5 gives 2500.
        return Math.round(cant * costo * 100)
    }

    // ── AJUSTES SOBRE EL BORRADOR GUARDADO ───────────────────────────

    fun abrirAjusteBorrador(uid: Long?) = _uiState.update { s ->
        val ajustes = s.detalle?.toFormState()?.ajustesForm.orEmpty()
        // Opens the saved adjustment with that uid, or a new one numbered above the highest saved
        // uid.
        val ajuste = ajustes.firstOrNull { it.uid == uid } ?: AjusteProveedorForm(uid = (ajustes.maxOfOrNull { it.uid } ?: 0L) + 1L)
        s.copy(ajusteBorrador = AjusteBorradorDialogState(ajuste))
    }

    fun cerrarAjusteBorrador() = _uiState.update { it.copy(ajusteBorrador = null) }

    /**
     * Saving replaces the adjustment by uid and sends the whole list.
     */
    fun guardarAjusteBorrador(ajuste: AjusteProveedorForm) = guardarAjustesBorrador { lista -> lista.filterNot { it.uid == ajuste.uid } + ajuste }

    /**
     * Removing sends the list without that adjustment.
     */
    fun quitarAjusteBorrador(uid: Long) = guardarAjustesBorrador { lista -> lista.filterNot { it.uid == uid } }

    /** Los ajustes previstos del borrador viajan en su encabezado: se guarda la lista completa. */
    private fun guardarAjustesBorrador(cambio: (List<AjusteProveedorForm>) -> List<AjusteProveedorForm>) {
        // The list is rebuilt from the saved detail each time, not from earlier dialog edits.
        val d = _uiState.value.detalle ?: return
        val lista = cambio(d.toFormState().ajustesForm)
        // If no dialog is open, the submitting state stays unset, but the request is still sent.
        _uiState.update { s -> s.copy(ajusteBorrador = s.ajusteBorrador?.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { s -> s.copy(ajusteBorrador = s.ajusteBorrador?.copy(isSubmitting = false, error = e.mensaje)) } }) {
            // Only intencionAjustes is filled, so this update carries nothing but the adjustments.
            repository.actualizarCompra(d.id, ActualizarCompraRequest(intencionAjustes = lista.map { it.toIntencionRequest(enCreacion = false) }))
            _uiState.update { it.copy(ajusteBorrador = null) }
            recargarTrasAccion()
        }
    }

    /**
     * Closes the notice that a line is used by an adjustment.
     */
    fun cerrarLineaBloqueadaPorAjuste() = _uiState.update { it.copy(lineaBloqueadaPorAjuste = null) }

    // ── LÍNEAS DEL BORRADOR GUARDADO (panel de líneas) ───────────────

    fun abrirLineas() = _uiState.update {
        // Opens the lines panel with an empty capture and the form filled from the saved detail.
        it.copy(panelMode = CompraPanelMode.LINEAS, lineaForm = LineaCompraFormState(), lineaError = null, form = it.detalle?.toFormState() ?: CompraFormState())
    }

    /**
     * Closes line editing and any delete dialog along with the panel.
     */
    fun cerrarLineas() = _uiState.update { it.copy(panelMode = CompraPanelMode.DETALLE, lineaEnEdicion = null, eliminarLinea = null) }

    /**
     * Clears the capture and its error without leaving the panel.
     */
    fun limpiarFilaLinea() = _uiState.update { it.copy(lineaForm = LineaCompraFormState(), lineaError = null) }

    /** Valida la línea en captura y la guarda en el borrador abierto (las ligadas van juntas en un lote). */
    fun intentarAgregarLinea() {
        val id = compraId() ?: return
        val s = _uiState.value
        // An empty form is passed as the base, so uids start from 1 unless a purchase is also open
        // for editing.
        val lineas = lineasDeCaptura(s.lineaForm, CompraFormState()) ?: return
        val requests = lineas.map { it.toRequest(it.relacionadoUid?.toString(), it.uid.toString()) }
        _uiState.update { it.copy(isSubmittingLinea = true, lineaError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(isSubmittingLinea = false, lineaError = e.mensaje) } }) {
            // One line goes out alone; a cross bonus or group goes out as one batch so the linked
            // lines arrive together.
            if (requests.size == 1) repository.agregarLinea(clave(), id, requests.single()) else repository.agregarLineasBatch(clave(), id, requests)
            // After saving, the capture is cleared but keeps its line type for the next line.
            _uiState.update { it.copy(isSubmittingLinea = false, lineaForm = it.lineaForm.limpiaParaSiguienteLinea().copy(tipoLinea = it.lineaForm.tipoLinea)) }
            recargarTrasAccion()
        }
    }

    fun iniciarEditarLinea(linea: CompraDetalleLineaResponse) = _uiState.update {
        // The saved line fills the edit form; the discount is always edited as an amount, and zero
        // discount, tax or bonus amounts become empty fields.
        val form = EditLineaCompraFormState(
            tipoLinea = linea.tipoLinea ?: "REGULAR", cantidad = linea.cantidad.textoCorto(), costoUnitario = linea.costoUnitario.textoCorto(),
            descuentoComercialMontoCents = linea.descuentoComercial.aCentavos().takeIf { c -> c > 0 }, descuentoComercialEsMonto = true,
            impuestoCents = linea.impuesto.aCentavos().takeIf { c -> c > 0 }, motivoLinea = linea.motivoLinea.orEmpty(),
            fechaVencimientoReferencial = linea.fechaVencimientoReferencial.orEmpty(),
            cantidadBonificada = linea.cantidadBonificada.takeIf { c -> c.signum() > 0 }?.textoCorto().orEmpty(),
        )
        // Derived subtotal and discount are calculated before the form is shown.
        it.copy(lineaEnEdicion = linea, editLineaForm = form.conCalculados(), editLineaError = null)
    }

    fun updateEditLineaForm(cambio: (EditLineaCompraFormState) -> EditLineaCompraFormState) = _uiState.update {
        // Every edit recalculates the derived values.
        it.copy(editLineaForm = cambio(it.editLineaForm).conCalculados())
    }

    /**
     * Cancelling keeps the edit form; the next iniciarEditarLinea replaces it.
     */
    fun cancelarEditarLinea() = _uiState.update { it.copy(lineaEnEdicion = null, editLineaError = null) }

    fun intentarActualizarLinea() {
        val id = compraId() ?: return
        val linea = _uiState.value.lineaEnEdicion ?: return
        // The validated form is written back so its errors show.
        val form = _uiState.value.editLineaForm.validar()
        _uiState.update { it.copy(editLineaForm = form) }
        if (!form.esValido()) return
        // Empty numbers are sent as zero; the bonus quantity is sent only when positive.
        val request = ActualizarLineaCompraRequest(
            cantidad = decimalOrNull(form.cantidad) ?: Decimal.ZERO,
            costoUnitario = decimalOrNull(form.costoUnitario) ?: Decimal.ZERO,
            descuentoComercial = centavosADecimal(form.descuentoComercialCents ?: 0L),
            descuentoTipo = form.descuentoTipoApi, descuentoPorcentaje = form.descuentoPorcentajeApi,
            impuesto = centavosADecimal(form.impuestoCents ?: 0L), motivoLinea = form.motivoLinea.trim().ifBlank { null },
            fechaVencimientoReferencial = form.fechaVencimientoReferencial.ifBlank { null },
            cantidadBonificada = decimalOrNull(form.cantidadBonificada)?.takeIf { it.signum() > 0 },
        )
        _uiState.update { it.copy(isSubmittingEditLinea = true, editLineaError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(isSubmittingEditLinea = false, editLineaError = e.mensaje) } }) {
            // No key from clave() is passed to the line update, unlike most other actions.
            repository.actualizarLinea(id, linea.id, request)
            _uiState.update { it.copy(isSubmittingEditLinea = false, lineaEnEdicion = null) }
            recargarTrasAccion()
        }
    }

    /** Pide confirmar la eliminación; una línea que usa un ajuste no se elimina hasta quitar el ajuste. */
    fun pedirEliminarLinea(ids: List<Long>, conjunto: Boolean) = _uiState.update { s ->
        val formGuardado = s.detalle?.toFormState()
        // The first id used by an adjustment blocks the delete; without a saved detail nothing is
        // checked.
        val bloqueo = ids.firstNotNullOfOrNull { formGuardado?.ajusteQueUsaLinea(it) }
        // The notice names the adjustment's reason so the user knows which one to remove first.
        if (bloqueo != null) s.copy(lineaBloqueadaPorAjuste = "Esta línea está en un ajuste del proveedor (${bloqueo.motivo.label}). Quita el ajuste antes de eliminarla.")
        else s.copy(eliminarLinea = EliminarLineaDialogState(ids, conjunto))
    }

    fun cerrarEliminarLinea() = _uiState.update { it.copy(eliminarLinea = null) }

    /**
     * Confirming needs both a selected purchase and the open dialog.
     */
    fun confirmarEliminarLinea() {
        val id = compraId() ?: return
        val dialogo = _uiState.value.eliminarLinea ?: return
        _uiState.update { it.copy(eliminarLinea = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(eliminarLinea = dialogo.copy(error = e.mensaje)) } }) {
            // Lines are deleted one by one; if one fails, the lines before it stay deleted and the
            // rest are not tried.
            dialogo.ids.forEach { repository.eliminarLinea(id, it) }
            // The reload runs only after all deletes succeed.
            _uiState.update { it.copy(eliminarLinea = null) }
            recargarTrasAccion()
        }
    }

    // ── DESGLOSE (capturar el detalle de una compra sin líneas) ──────

    fun abrirDesglose() = _uiState.update {
        // Without a loaded detail nothing opens.
        val d = it.detalle ?: return@update it
        // The header comes from the saved purchase, with its lines cleared so they can be captured
        // fresh.
        it.copy(panelMode = CompraPanelMode.DESGLOSE, form = d.toFormState().copy(lineasForm = emptyList()).conTotales(),
            lineaForm = LineaCompraFormState(), desgloseError = null, revisandoItems = false)
    }

    /**
     * Closing drops the capture and the form.
     */
    fun cerrarDesglose() = _uiState.update {
        it.copy(panelMode = CompraPanelMode.DETALLE, form = CompraFormState(), lineaForm = LineaCompraFormState(), desgloseError = null)
    }

    /** Guarda las líneas capturadas: completa el desglose pendiente, o captura el detalle de la compra. */
    fun completarDesglose() {
        // Needs the saved detail, whose status picks the call below.
        val d = _uiState.value.detalle ?: return
        val lineas = _uiState.value.form.lineasForm.map { it.toRequest(it.relacionadoUid?.toString(), it.uid.toString()) }
        // With no captured lines nothing is sent.
        if (lineas.isEmpty()) return
        _uiState.update { it.copy(isSubmittingDesglose = true, desgloseError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(isSubmittingDesglose = false, desgloseError = e.mensaje) } }) {
            // A purchase waiting for its breakdown is completed; any other status uses the simple
            // capture.
            if (d.estadoCompra == "PENDIENTE_DESGLOSE") repository.completarDesglose(clave(), d.id, lineas)
            else repository.capturarDesgloseSimple(clave(), d.id, lineas)
            // Back to the detail with the form cleared before the reload.
            _uiState.update { it.copy(isSubmittingDesglose = false, panelMode = CompraPanelMode.DETALLE, form = CompraFormState()) }
            recargarTrasAccion()
        }
    }

    // ── REVISIÓN DEL CUADRE ──────────────────────────────────────────

    fun toggleRevisionItems() = _uiState.update { it.copy(revisandoItems = !it.revisandoItems) }

    /** Desde el aviso de diferencia: vuelve a los ítems con la revisión abierta. */
    fun revisarDesdeConfirmacion() = _uiState.update {
        // Closes the difference warning and moves to the items tab with the review open.
        it.copy(confirmarGuardarDiferencia = false, revisandoItems = true, formTab = CompraFormTab.ITEMS)
    }

    /** Aplica la pista a una línea del formulario: otra cantidad, otro costo o quitarla. */
    fun corregirLineaForm(uid: Long, pista: PistaLinea) {
        // Removing goes through the normal removal, which also removes linked and grouped lines.
        if (pista is PistaLinea.Quitar) return eliminarLineaDelFormCreacion(uid)
        // Changing quantity or cost recalculates the line's subtotal; a cost given in cents
        // becomes text, so 1250 gives "12.5".
        updateForm { f ->
            f.copy(lineasForm = f.lineasForm.map { l ->
                if (l.uid != uid) l else when (pista) {
                    is PistaLinea.CambiarCantidad -> l.copy(cantidad = pista.cantidad.toString())
                    is PistaLinea.CambiarCosto -> l.copy(costoPresentacion = textoMonto(pista.centavos / 100.0))
                    is PistaLinea.Quitar -> l
                }.let { it.copy(subtotal = Decimal(textoMonto((numeroOrNull(it.cantidad) ?: 0.0) * (numeroOrNull(it.costoPresentacion) ?: 0.0)))) }
            })
        }
    }

    /** Aplica la pista a una línea guardada del borrador. */
    fun corregirLineaGuardada(lineaId: Long, pista: PistaLinea) {
        // Only lines of the loaded detail can be corrected.
        val id = compraId() ?: return
        val l = _uiState.value.detalle?.lineas?.firstOrNull { it.id == lineaId } ?: return
        // Errors here go to the default dialog.
        lanzar {
            // Only the field named by the hint changes; the saved cost, quantity, discount and tax
            // are sent back as they were.
            when (pista) {
                is PistaLinea.Quitar -> repository.eliminarLinea(id, lineaId)
                is PistaLinea.CambiarCantidad -> repository.actualizarLinea(id, lineaId, ActualizarLineaCompraRequest(
                    Decimal(pista.cantidad.toString()), l.costoUnitario, l.descuentoComercial, impuesto = l.impuesto))
                is PistaLinea.CambiarCosto -> repository.actualizarLinea(id, lineaId, ActualizarLineaCompraRequest(
                    l.cantidad, centavosADecimal(pista.centavos), l.descuentoComercial, impuesto = l.impuesto))
            }
            // Runs after the correction, whatever kind it was.
            recargarTrasAccion()
        }
    }

    /**
     * Marks in the apply dialog whether the items were reviewed; nothing happens with no dialog
     * open.
     */
    fun toggleRevisoItemsAlAplicar(reviso: Boolean) = _uiState.update { s -> s.copy(aplicar = s.aplicar?.copy(revisoItems = reviso)) }

    // ── EDITAR, PERMISOS ─────────────────────────────────────────────

    /** Un borrador se edita directo; en otro estado se pide confirmar (revierte lo aplicado). */
    fun pedirEditar() {
        // A draft opens the editor directly; any other status asks first.
        val d = _uiState.value.detalle ?: return
        // The confirmation names the purchase by its number, or by "#" and its internal number
        // when it has none.
        if (d.estadoCompra == "BORRADOR") abrirEditar()
        else _uiState.update { it.copy(confirmarEditar = ConfirmarEditarDialogState(d.numeroCompra ?: "#${d.numeroInterno}")) }
    }

    /**
     * Closing the confirmation leaves the detail as it was.
     */
    fun cerrarConfirmarEditar() = _uiState.update { it.copy(confirmarEditar = null) }

    /** Una acción bloqueada por permiso explica qué permiso falta. */
    fun avisarSinPermiso(accion: String) {
        // Uses the dialog state of the base ViewModel, the same one that shows backend errors.
        dialogState = DialogResponseBackendState(
            visible = true, type = BackendResponseType.UNAUTHORIZED, title = "Sin permiso",
            message = "No tienes permiso para $accion. Pídelo a un administrador.",
        )
    }

    // ── EDITAR BORRADOR, CUADRE Y DIFERENCIA ─────────────────────────

    /** Abre el borrador seleccionado en el formulario, con sus líneas y el total del documento. */
    fun abrirEditar() {
        // Editing needs the loaded detail, whose lines become the form lines.
        val d = _uiState.value.detalle ?: return
        val form = d.toFormState()
        // Setting compraEnEdicion makes intentarGuardar save an edit instead of creating.
        _uiState.update {
            it.copy(
                panelMode = CompraPanelMode.EDITAR, compraEnEdicion = d, formError = null, confirmarEditar = null,
                form = form.conTotales(),
                formTab = CompraFormTab.ENCABEZADO, lineaForm = LineaCompraFormState(),
            )
        }
    }

    /** Total del documento menos el total de las líneas; null sin líneas o sin total. */
    fun diferenciaLineasCents(form: CompraFormState = _uiState.value.form): Long? = form.conTotales().diferenciaDocumentoCents

    /** Guarda aunque las líneas no cuadren con el total del documento. */
    fun guardarConDiferencia() {
        // Sets the acceptance first, so the following save gets past the difference check.
        _uiState.update { it.copy(confirmarGuardarDiferencia = true) }
        intentarGuardar()
    }

    /**
     * Closes the warning without saving; the next save asks again.
     */
    fun cerrarConfirmarGuardarDiferencia() = _uiState.update { it.copy(confirmarGuardarDiferencia = false) }

    /** Encabezado por PUT; líneas: sin líneas previas se completa el desglose, si no se agregan, cambian y quitan. */
    private fun guardarEdicion(id: Long, form: CompraFormState) {
        // The saved lines from when editing began, used to tell new, changed and removed lines
        // apart.
        val previas = _uiState.value.compraEnEdicion?.lineas.orEmpty()
        // Unlike create, blank series, number and notes are sent as empty trimmed text, not null.
        val request = ActualizarCompraRequest(
            tipoDocumento = form.tipoDocumento,
            serieDocumento = form.serieDocumento.trim(),
            numeroDocumento = form.numeroDocumento.trim(),
            fechaDocumento = form.fechaDocumento,
            fechaVencimiento = form.fechaVencimiento.ifBlank { null },
            condicionPago = form.condicionPago,
            proveedorId = form.proveedorId,
            observacion = form.observacion.trim(),
            subtotal = form.totalDocumentoCents?.let { centavosADecimal(it) },
        )
        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(isSubmitting = false, formError = e.mensaje) } }) {
            // Steps run one after another: header, deletes, updates, then new lines. A failure
            // stops the rest and leaves earlier steps saved.
            repository.actualizarCompra(id, request)
            // A form line counts as saved when its uid equals a saved line's id; any other line is
            // new.
            val nuevas = form.lineasForm.filter { l -> previas.none { it.id == l.uid } }
            // Saved lines missing from the form are deleted.
            previas.filter { p -> form.lineasForm.none { it.uid == p.id } }.forEach { repository.eliminarLinea(id, it.id) }
            form.lineasForm.forEach { l ->
                val p = previas.firstOrNull { it.id == l.uid } ?: return@forEach
                // A saved line is updated only when its quantity or cost text differs; other field
                // changes do not trigger an update.
                if (p.cantidad.textoCorto() != l.cantidad || p.costoUnitario.textoCorto() != l.costoPresentacion) {
                    val r = l.toRequest()
                    // Only quantity, cost, discount and tax are taken from the form line's
                    // request.
                    repository.actualizarLinea(id, p.id, ActualizarLineaCompraRequest(r.cantidad, r.costoUnitario, r.descuentoComercial, impuesto = r.impuesto))
                }
            }
            if (nuevas.isNotEmpty()) {
                val lineas = nuevas.map { it.toRequest(it.relacionadoUid?.toString(), it.uid.toString()) }
                // With no saved lines, new lines complete the breakdown; otherwise they are added
                // as a batch.
                if (previas.isEmpty()) repository.completarDesglose(clave(), id, lineas) else repository.agregarLineasBatch(clave(), id, lineas)
            }
            // Success clears the edit and returns to the detail.
            _uiState.update { it.copy(isSubmitting = false, form = CompraFormState(), compraEnEdicion = null, panelMode = CompraPanelMode.DETALLE) }
            recargarTrasAccion()
        }
    }

    // ── NOTA DEL AJUSTE ──────────────────────────────────────────────

    fun abrirNotaAjuste(ajusteId: Long) = _uiState.update { it.copy(notaAjuste = NotaAjusteDialogState(ajusteId)) }
    fun cerrarNotaAjuste() = _uiState.update { it.copy(notaAjuste = null) }

    /** Adjunta la nota (crédito o débito) que el proveedor entregó después del ajuste. */
    fun guardarNotaAjuste(serie: String, numero: String, fecha: String) {
        // The note needs the selected purchase and the open dialog.
        val id = compraId() ?: return
        val dialogo = _uiState.value.notaAjuste ?: return
        // Number and date are required; the series may be blank.
        if (numero.isBlank() || fecha.isBlank()) {
            _uiState.update { it.copy(notaAjuste = dialogo.copy(error = "El número y la fecha de la nota son obligatorios")) }
            return
        }
        _uiState.update { it.copy(notaAjuste = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(notaAjuste = dialogo.copy(error = e.mensaje)) } }) {
            // A blank series is sent as null; number and date go trimmed.
            repository.adjuntarNotaAjuste(clave(), id, dialogo.ajusteId, AdjuntarNotaAjusteRequest(serie.trim().ifBlank { null }, numero.trim(), fecha.trim()))
            _uiState.update { it.copy(notaAjuste = null) }
            recargarTrasAccion()
        }
    }

    // ── FILTRO AVANZADO ──────────────────────────────────────────────

    fun abrirFiltroAvanzado() {
        // The draft starts as a copy of the applied filters, so cancelling leaves them untouched.
        _uiState.update {
            it.copy(mostrarFiltroAvanzado = true, filtroDraft = CompraFiltroDraft(it.filtroProveedorId, it.filtroNombreProveedor, it.filtroDesde, it.filtroHasta, it.orden, it.ascendente))
        }
        // El selector de proveedor del filtro usa la misma lista que el del formulario.
        if (_uiState.value.proveedores.isEmpty() && !_uiState.value.isCargandoProveedores) cargarProveedores()
    }
    /**
     * Closing discards the draft's changes.
     */
    fun cerrarFiltroAvanzado() = _uiState.update { it.copy(mostrarFiltroAvanzado = false) }
    /**
     * Only the draft changes; the list reloads on apply.
     */
    fun updateFiltroDraft(draft: CompraFiltroDraft) = _uiState.update { it.copy(filtroDraft = draft) }
    /**
     * Passing null clears the supplier from the draft.
     */
    fun seleccionarProveedorEnFiltro(p: ProveedorSelectorResponse?) = _uiState.update {
        it.copy(filtroDraft = it.filtroDraft.copy(proveedorId = p?.id, nombreProveedor = p?.nombre.orEmpty()))
    }

    /** Quita un filtro aplicado (chip) y recarga. */
    fun quitarFiltro(campo: CompraFiltroCampo) {
        // Only the chosen filter is cleared; the others stay.
        _uiState.update {
            when (campo) {
                CompraFiltroCampo.FECHA -> it.copy(filtroDesde = null, filtroHasta = null)
                CompraFiltroCampo.PROVEEDOR -> it.copy(filtroProveedorId = null, filtroNombreProveedor = "")
                CompraFiltroCampo.BUSQUEDA -> it.copy(busqueda = "", busquedaAplicada = "")
            }
        }
        // Reloads from the first page with the filters that remain.
        cargarPagina(0)
    }

    /** Aplica proveedor, fechas y orden del borrador y recarga desde la primera página. */
    fun aplicarFiltroAvanzado() {
        _uiState.update {
            // The draft becomes the applied filter; blank dates become null.
            val d = it.filtroDraft
            it.copy(
                mostrarFiltroAvanzado = false, filtroProveedorId = d.proveedorId, filtroNombreProveedor = d.nombreProveedor,
                filtroDesde = d.desde?.ifBlank { null }, filtroHasta = d.hasta?.ifBlank { null }, orden = d.orden, ascendente = d.ascendente,
            )
        }
        // Starts from page 0, since the filtered list may have fewer pages.
        cargarPagina(0)
    }

    fun limpiarFiltrosAvanzados() {
        // Resets the draft to the defaults, then applies it, which also closes the dialog and
        // reloads.
        _uiState.update { it.copy(filtroDraft = CompraFiltroDraft()) }
        aplicarFiltroAvanzado()
    }
}

/** Total de una línea en centavos: cantidad × costo − descuento + impuesto. */
private fun LineaCompraItemForm.totalCents(): Long =
    Math.round((numeroOrNull(cantidad) ?: 0.0) * (numeroOrNull(costoPresentacion) ?: 0.0) * 100) -
        (descuentoComercialCents ?: 0L) + (impuestoCents ?: 0L)

/**
 * El formulario con el total de sus líneas financieras recalculado; si hay líneas y el total del
 * documento no se editó a mano, el total del documento lo sigue.
 */
internal fun CompraFormState.conTotales(): CompraFormState {
    // Only the financial lines count toward the line total.
    val f = copy(totalLineasCents = lineasFinancieras.sumOf { it.totalCents() })
    // With no lines the document total is left alone; otherwise it follows the lines when it was
    // not set by hand.
    return if (f.lineasForm.isNotEmpty()) f.conTotalDocumentoDesdeLineasSiAuto() else f
}

/** La intención de pago del formulario (fuentes con las que se pagará), si tiene alguna completa. */
private fun CompraFormState.intencionPago(): IntencionPagoRequest? {
    // Only sources with a source chosen and an amount above zero count.
    val fuentes = intencionFuentes.filter { it.fuenteDineroId != null && (it.montoCents ?: 0L) > 0L }
    // With no complete source, no payment intention is sent.
    if (fuentes.isEmpty()) return null
    // The gross amount is the sum of the counted sources: 3000 and 2000 cents give 50.00.
    return IntencionPagoRequest(
        montoBruto = centavosADecimal(fuentes.sumOf { it.montoCents ?: 0L }),
        descuentoFinanciero = centavosADecimal(descuentoFinancieroCents ?: 0L),
        fuentes = fuentes.map { FuenteIntencionPagoRequest(it.fuenteDineroId!!, it.metodoPago, centavosADecimal(it.montoCents ?: 0L)) },
    )
}

/** Texto decimal sin notación científica, con [decimales] como máximo y sin ceros de sobra. */
private fun textoMonto(valor: Double, decimales: Int = 2): String =
    java.math.BigDecimal.valueOf(valor).setScale(decimales, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

/** Subtotal calculado (o costo desde el subtotal) y descuento porcentual de la línea en edición. */
private fun EditLineaCompraFormState.conCalculados(): EditLineaCompraFormState {
    // An unreadable quantity counts as 0.
    val cant = numeroOrNull(cantidad) ?: 0.0
    // When entering by subtotal, the unit cost is the subtotal over the quantity, to 6 decimals:
    // 10000 cents over 4 gives "25".
    val conCosto = if (porSubtotal && cant > 0.0 && subtotalCents != null) copy(costoUnitario = textoMonto(subtotalCents / 100.0 / cant, 6)) else this
    // The subtotal in cents exists only with a positive quantity: 4 × 25 gives 10000.
    val sub = Math.round(cant * (numeroOrNull(conCosto.costoUnitario) ?: 0.0) * 100).takeIf { cant > 0.0 }
    // No subtotal means no percentage discount either.
    return conCosto.copy(subtotalCalculadoCents = sub, descuentoPctCalculadoCents = sub?.let { porcentajeDe(it, descuentoComercialPct) })
}

