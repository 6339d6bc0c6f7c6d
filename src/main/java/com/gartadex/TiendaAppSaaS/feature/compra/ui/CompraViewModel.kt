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
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import java.util.UUID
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
) : BaseViewModel() {

    internal val _uiState = MutableStateFlow(
        CompraUiState(pageSize = preferencias?.tamanoPagina(ListadoPaginado.COMPRAS) ?: ListadoPaginado.COMPRAS.porDefecto)
    )
    val uiState: StateFlow<CompraUiState> = _uiState.asStateFlow()

    val nivelInventario: StateFlow<NivelInventario> get() = sessionManager.nivelInventario

    private val _archivoExportado = Channel<ArchivoCompras>(Channel.BUFFERED)
    val archivoExportado: Flow<ArchivoCompras> = _archivoExportado.receiveAsFlow()

    val puedeVer: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_VER)
    val puedeRegistrar: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_CREAR)
    val puedeEditar: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_EDITAR)
    val puedeAplicar: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_APLICAR)
    val puedeAplicarStock: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_APLICAR_STOCK)
    val puedePagar: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_PAGAR)
    val puedeAnular: Boolean get() = sessionManager.hasPermission(AppPermission.COMPRAS_ANULAR)
    val puedeExportar: Boolean get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)
    val puedeVerProducto: Boolean get() = true
    val capturaItemsDisponible: Boolean get() = true

    private var cargaInicialEjecutada = false
    private var listaGeneracion = 0

    /** Lanza [bloque]; un error del backend va a [alError] (por defecto, el diálogo). */
    private fun lanzar(
        alError: (BackendException) -> Unit = { mostrarDialogError(it) },
        bloque: suspend () -> Unit,
    ) {
        viewModelScope.launch {
            try {
                bloque()
            } catch (e: BackendException) {
                alError(e)
            }
        }
    }

    private fun clave(): String = UUID.randomUUID().toString()

    // ── LISTADO ──────────────────────────────────────────────────────

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        cargarPagina(0)
    }

    fun cargarPagina(pagina: Int) {
        val generacion = ++listaGeneracion
        val s = _uiState.value
        val consulta = s.consulta()
        _uiState.update { it.copy(isLoading = true, error = null) }
        lanzar(alError = { e ->
            if (generacion == listaGeneracion) {
                _uiState.update { it.copy(isLoading = false, error = e.mensaje, permisoDenegado = e.statusCode == 403) }
            }
        }) {
            val page = if (s.filtroActivo == CompraFiltroTab.VENCIDAS) {
                val vencidas = repository.listarVencidas()
                PageResponse(content = vencidas, totalElements = vencidas.size.toLong(), totalPages = 1, size = vencidas.size)
            } else {
                repository.listarPaginado(consulta, pagina, s.pageSize)
            }
            if (generacion == listaGeneracion) {
                _uiState.update {
                    it.copy(page = page, cargado = true, isLoading = false, listaConsulta = consulta.toString() to s.pageSize)
                }
            }
        }
    }

    fun refresh() = cargarPagina(_uiState.value.page.number)

    fun cambiarPageSize(nuevo: Int) {
        if (nuevo == _uiState.value.pageSize) return
        _uiState.update { it.copy(pageSize = nuevo) }
        viewModelScope.launch { preferencias?.guardarTamanoPagina(ListadoPaginado.COMPRAS, nuevo) }
        cargarPagina(0)
    }

    /** Cada pestaña fija los filtros de estado que le corresponden. */
    fun cambiarFiltro(tab: CompraFiltroTab) {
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

    fun updateBusqueda(texto: String) = _uiState.update { it.copy(busqueda = texto) }

    fun buscar() {
        _uiState.update { it.copy(busqueda = it.busqueda.trim(), busquedaAplicada = it.busqueda.trim()) }
        cargarPagina(0)
    }

    fun limpiarBusqueda() {
        _uiState.update { it.copy(busqueda = "", busquedaAplicada = "") }
        cargarPagina(0)
    }

    // ── DETALLE ──────────────────────────────────────────────────────

    fun seleccionar(id: Long) {
        _uiState.update {
            it.copy(selectedId = id, panelMode = CompraPanelMode.DETALLE, isDetalleLoading = true, detalleError = null)
        }
        cargarDetalle(id)
    }

    fun seleccionarCompraDetalle(id: Long) = seleccionar(id)

    private fun cargarDetalle(id: Long) {
        lanzar(alError = { e -> _uiState.update { it.copy(isDetalleLoading = false, detalleError = e.mensaje) } }) {
            val detalle = repository.obtenerPorId(id)
            _uiState.update { if (it.selectedId == id) it.copy(detalle = detalle, isDetalleLoading = false) else it }
        }
    }

    fun refreshDetalle() {
        _uiState.value.selectedId?.let { cargarDetalle(it) }
    }

    fun setDetalleTab(tab: CompraDetalleTab) = _uiState.update { it.copy(detalleTab = tab) }

    fun cerrarPanel() = _uiState.update {
        it.copy(selectedId = null, panelMode = CompraPanelMode.NONE, detalle = null, detalleError = null)
    }

    fun verProducto(id: Long) = _uiState.update { it.copy(productoFichaId = id) }

    fun verFichaProducto(id: Long) = verProducto(id)

    fun cerrarFichaProducto() = _uiState.update { it.copy(productoFichaId = null) }

    /** Tras una acción: recarga el detalle abierto y la lista. */
    private fun recargarTrasAccion() {
        refreshDetalle()
        refresh()
    }

    // ── EXPORTAR ─────────────────────────────────────────────────────

    fun exportar(formato: ExportFormato) {
        val s = _uiState.value
        if (s.isExportando || !puedeExportar) return
        _uiState.update { it.copy(isExportando = true, exportAviso = null) }
        val api = if (formato == ExportFormato.PDF) "PDF" else "EXCEL"
        lanzar(alError = { e -> archivoGuardado(null, "Error al exportar: ${e.mensaje}") }) {
            val bytes = repository.exportar(api, s.consulta())
            val extension = if (formato == ExportFormato.PDF) "pdf" else "xlsx"
            _archivoExportado.send(ArchivoCompras(bytes, "export_compras.$extension", formato))
        }
    }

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
        it.copy(panelMode = CompraPanelMode.CREAR, form = CompraFormState(), formError = null, compraEnEdicion = null)
    }

    fun updateForm(form: CompraFormState) = _uiState.update { it.copy(form = form) }

    fun cancelarFormulario() = _uiState.update {
        it.copy(panelMode = if (it.selectedId != null) CompraPanelMode.DETALLE else CompraPanelMode.NONE, form = CompraFormState(), compraEnEdicion = null)
    }

    /** Valida el formulario y crea la compra en borrador con sus líneas; abre su detalle. */
    fun intentarGuardar() {
        val edicion = _uiState.value.compraEnEdicion
        val form = _uiState.value.form.validar(edicion?.serieDocumento, edicion?.numeroDocumento)
        _uiState.update { it.copy(form = form) }
        if (!form.esValido() || _uiState.value.isSubmitting) return
        val diferencia = diferenciaLineasCents(form)
        if (diferencia != null && kotlin.math.abs(diferencia) > TOLERANCIA_DIFERENCIA_DOCUMENTO_CENTS && !_uiState.value.confirmarGuardarDiferencia) {
            _uiState.update { it.copy(confirmarGuardarDiferencia = true) }
            return
        }
        _uiState.update { it.copy(confirmarGuardarDiferencia = false) }
        if (edicion != null) return guardarEdicion(edicion.id, form)
        val proveedorId = form.proveedorId ?: return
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
            subtotal = form.totalDocumentoCents?.centavosADecimal(),
            descuentoComercial = form.descuentoComercialCents?.centavosADecimal(),
            lineas = form.lineasForm.map { it.toRequest(localId = it.uid.toString()) },
            intencionAjustes = form.ajustesForm.map { it.toIntencionRequest(enCreacion = true) }.ifEmpty { null },
        )
        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(isSubmitting = false, formError = e.mensaje) } }) {
            val creada = repository.crearCompra(clave(), request)
            _uiState.update { it.copy(isSubmitting = false, form = CompraFormState()) }
            seleccionar(creada.id)
            refresh()
        }
    }

    // ── ACCIONES DE LA COMPRA ────────────────────────────────────────

    private fun compraId(): Long? = _uiState.value.selectedId

    fun abrirAplicar() = _uiState.update { it.copy(aplicar = AplicarCompraDialogState()) }
    fun abrirAplicarConDiferencia() = _uiState.update { it.copy(aplicar = AplicarCompraDialogState(conDiferencia = true)) }
    fun cerrarAplicar() = _uiState.update { it.copy(aplicar = null) }

    /** Aplica la compra a stock y costos; con diferencia, la acepta de forma explícita. */
    fun confirmarAplicar() {
        val id = compraId() ?: return
        val dialogo = _uiState.value.aplicar ?: AplicarCompraDialogState()
        _uiState.update { it.copy(aplicar = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(aplicar = dialogo.copy(error = e.mensaje)) } }) {
            repository.aplicarCompra(clave(), id, dialogo.conDiferencia)
            _uiState.update { it.copy(aplicar = null) }
            recargarTrasAccion()
        }
    }

    fun abrirAplicarStock() = _uiState.update { it.copy(aplicarStock = AplicarStockDialogState()) }
    fun cerrarAplicarStock() = _uiState.update { it.copy(aplicarStock = null) }
    fun toggleCambiarBodegaStock() = _uiState.update { s ->
        s.copy(aplicarStock = s.aplicarStock?.let { it.copy(cambiarBodega = !it.cambiarBodega) })
    }
    fun seleccionarBodegaStock(id: Long) = _uiState.update { s ->
        s.copy(aplicarStock = s.aplicarStock?.copy(bodegaSeleccionadaId = id, bodegaError = null))
    }

    fun confirmarAplicarStock() {
        val id = compraId() ?: return
        val dialogo = _uiState.value.aplicarStock ?: AplicarStockDialogState()
        _uiState.update { it.copy(aplicarStock = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(aplicarStock = dialogo.copy(error = e.mensaje)) } }) {
            repository.aplicarStock(clave(), id, dialogo.bodegaSeleccionadaId.takeIf { dialogo.cambiarBodega })
            _uiState.update { it.copy(aplicarStock = null) }
            recargarTrasAccion()
        }
    }

    fun abrirAplicarCostos() = _uiState.update { it.copy(aplicarCostos = AplicarCostosDialogState()) }
    fun cerrarAplicarCostos() = _uiState.update { it.copy(aplicarCostos = null) }

    fun confirmarAplicarCostos() {
        val id = compraId() ?: return
        _uiState.update { it.copy(aplicarCostos = AplicarCostosDialogState(isSubmitting = true)) }
        lanzar(alError = { e -> _uiState.update { it.copy(aplicarCostos = AplicarCostosDialogState(error = e.mensaje)) } }) {
            repository.aplicarCostos(clave(), id)
            _uiState.update { it.copy(aplicarCostos = null) }
            recargarTrasAccion()
        }
    }

    fun abrirAnular() = _uiState.update { it.copy(anular = AnularCompraDialogState()) }
    fun cerrarAnular() = _uiState.update { it.copy(anular = null) }
    fun updateMotivoAnular(motivo: String) = _uiState.update { s ->
        s.copy(anular = s.anular?.copy(motivo = motivo, motivoError = null))
    }
    fun seleccionarFuenteDevolucion(id: Long) = _uiState.update { s ->
        s.copy(anular = s.anular?.copy(fuenteSeleccionadaId = id))
    }

    /** Anula la compra; el motivo es obligatorio. */
    fun confirmarAnular() {
        val id = compraId() ?: return
        val dialogo = _uiState.value.anular ?: return
        if (dialogo.motivo.isBlank()) {
            _uiState.update { it.copy(anular = dialogo.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        _uiState.update { it.copy(anular = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(anular = dialogo.copy(error = e.mensaje)) } }) {
            repository.anularCompra(clave(), id, AnularCompraRequest(dialogo.motivo.trim(), dialogo.fuenteSeleccionadaId))
            _uiState.update { it.copy(anular = null) }
            recargarTrasAccion()
        }
    }

    fun abrirDescartar() = _uiState.update { it.copy(descartar = DescartarCompraDialogState()) }
    fun cerrarDescartar() = _uiState.update { it.copy(descartar = null) }

    /** Descarta el borrador y cierra el panel. */
    fun confirmarDescartar() {
        val id = compraId() ?: return
        _uiState.update { it.copy(descartar = DescartarCompraDialogState(isSubmitting = true)) }
        lanzar(alError = { e -> _uiState.update { it.copy(descartar = DescartarCompraDialogState(error = e.mensaje)) } }) {
            repository.descartarCompra(clave(), id)
            _uiState.update { it.copy(descartar = null) }
            cerrarPanel()
            refresh()
        }
    }

    // ── PAGOS ────────────────────────────────────────────────────────

    fun abrirPagos() {
        _uiState.update { it.copy(panelMode = CompraPanelMode.PAGOS, pagoForm = PagoCompraFormState()) }
        cargarFuentesSelector()
    }

    fun cerrarPagos() = _uiState.update { it.copy(panelMode = CompraPanelMode.DETALLE) }

    fun updatePagoForm(form: PagoCompraFormState) = _uiState.update { it.copy(pagoForm = form) }

    fun cargarFuentesSelector() {
        val repo = fuenteDineroRepository ?: return
        _uiState.update { it.copy(selectorFuenteLoading = true, selectorFuenteError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(selectorFuenteLoading = false, selectorFuenteError = e.mensaje) } }) {
            val fuentes = repo.listarActivas()
            _uiState.update { it.copy(fuentesSelectorItems = fuentes, selectorFuenteLoading = false) }
        }
    }

    /** Valida el pago contra el saldo y las fuentes; si es válido pide confirmación. */
    fun intentarRegistrarPago() {
        val saldo = _uiState.value.detalle?.saldoPendiente?.let { aCentavos(it) } ?: return
        val form = _uiState.value.pagoForm.validar(saldo)
        _uiState.update { it.copy(pagoForm = form) }
        if (form.montoError == null && form.fuentesCompletas && form.redondeoMensaje == null) {
            _uiState.update { it.copy(confirmarPago = ConfirmarPagoDialogState()) }
        }
    }

    fun cerrarConfirmarPago() = _uiState.update { it.copy(confirmarPago = null) }

    fun confirmarRegistrarPago() {
        val id = compraId() ?: return
        val form = _uiState.value.pagoForm
        val request = RegistrarPagoRequest(
            montoBruto = (form.montoBrutoCents ?: 0L).centavosADecimal(),
            descuentoFinanciero = (form.descuentoFinancieroCents ?: 0L).centavosADecimal(),
            referenciaExterna = form.referenciaExterna.trim().ifBlank { null },
            observacion = form.observacion.trim().ifBlank { null },
            fuentes = form.fuentes.map {
                FuentePagoRequest(it.fuenteDineroId ?: 0L, it.metodoPago, (it.montoCents ?: 0L).centavosADecimal(), it.referenciaPago.ifBlank { null })
            },
        )
        _uiState.update { it.copy(confirmarPago = ConfirmarPagoDialogState(isSubmitting = true)) }
        lanzar(alError = { e -> _uiState.update { it.copy(confirmarPago = ConfirmarPagoDialogState(error = e.mensaje)) } }) {
            repository.registrarPago(clave(), id, request)
            _uiState.update { it.copy(confirmarPago = null, pagoForm = PagoCompraFormState()) }
            recargarTrasAccion()
        }
    }

    fun abrirAnularPago(pagoId: Long) = _uiState.update { it.copy(anularPago = AnularPagoDialogState(pagoId)) }
    fun cerrarAnularPago() = _uiState.update { it.copy(anularPago = null) }
    fun updateMotivoAnularPago(motivo: String) = _uiState.update { s ->
        s.copy(anularPago = s.anularPago?.copy(motivo = motivo, motivoError = null))
    }

    fun confirmarAnularPago() {
        val id = compraId() ?: return
        val dialogo = _uiState.value.anularPago ?: return
        if (dialogo.motivo.isBlank()) {
            _uiState.update { it.copy(anularPago = dialogo.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        _uiState.update { it.copy(anularPago = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(anularPago = dialogo.copy(error = e.mensaje)) } }) {
            repository.anularPago(clave(), id, dialogo.pagoId, AnularPagoRequest(dialogo.motivo.trim()))
            _uiState.update { it.copy(anularPago = null) }
            recargarTrasAccion()
        }
    }

    // ── AJUSTES DE PROVEEDOR ─────────────────────────────────────────

    fun abrirAjusteDetalle() = _uiState.update { it.copy(registrarAjuste = RegistrarAjusteDialogState(enPago = false)) }
    fun abrirAjustePago() = _uiState.update { it.copy(registrarAjuste = RegistrarAjusteDialogState(enPago = true)) }
    fun cerrarRegistrarAjuste() = _uiState.update { it.copy(registrarAjuste = null) }

    /** Registra el ajuste (nota de crédito o débito) sobre la compra abierta. */
    fun registrarAjuste(ajuste: AjusteProveedorForm) {
        val id = compraId() ?: return
        val dialogo = _uiState.value.registrarAjuste ?: RegistrarAjusteDialogState(enPago = false)
        _uiState.update { it.copy(registrarAjuste = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(registrarAjuste = dialogo.copy(error = e.mensaje)) } }) {
            repository.registrarAjuste(clave(), id, ajuste.toRegistrarRequest(conReintegro = ajuste.fuenteReintegroId != null))
            _uiState.update { it.copy(registrarAjuste = null) }
            recargarTrasAccion()
        }
    }

    fun abrirAnularAjuste(ajusteId: Long) = _uiState.update { it.copy(anularAjuste = AnularAjusteDialogState(ajusteId)) }
    fun cerrarAnularAjuste() = _uiState.update { it.copy(anularAjuste = null) }
    fun updateMotivoAnularAjuste(motivo: String) = _uiState.update { s ->
        s.copy(anularAjuste = s.anularAjuste?.copy(motivo = motivo, motivoError = null))
    }

    fun confirmarAnularAjuste() {
        val id = compraId() ?: return
        val dialogo = _uiState.value.anularAjuste ?: return
        if (dialogo.motivo.isBlank()) {
            _uiState.update { it.copy(anularAjuste = dialogo.copy(motivoError = "El motivo es obligatorio")) }
            return
        }
        _uiState.update { it.copy(anularAjuste = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(anularAjuste = dialogo.copy(error = e.mensaje)) } }) {
            repository.anularAjuste(clave(), id, dialogo.ajusteId, AnularAjusteCompraRequest(dialogo.motivo.trim()))
            _uiState.update { it.copy(anularAjuste = null) }
            recargarTrasAccion()
        }
    }

    // ── SELECTORES DEL FORMULARIO (proveedor y producto) ─────────────

    fun cargarProveedores() {
        val repo = proveedorRepository ?: return
        _uiState.update { it.copy(isCargandoProveedores = true, proveedoresError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(isCargandoProveedores = false, proveedoresError = e.mensaje) } }) {
            val lista = repo.obtenerSelector()
            _uiState.update { it.copy(proveedores = lista, isCargandoProveedores = false) }
        }
    }

    fun abrirSelectorProveedor() {
        _uiState.update { it.copy(mostrarSelectorProveedor = true) }
        cargarProveedores()
    }

    fun cerrarSelectorProveedor() = _uiState.update { it.copy(mostrarSelectorProveedor = false) }

    fun seleccionarProveedorEnForm(p: ProveedorSelectorResponse) = _uiState.update {
        it.copy(
            mostrarSelectorProveedor = false,
            form = it.form.copy(proveedorId = p.id, nombreProveedor = p.nombre, proveedorEmiteFactura = p.emiteFactura, proveedorError = null),
        )
    }

    fun abrirSelectorProducto() {
        _uiState.update { it.copy(mostrarSelectorProducto = true) }
        buscarProductosSelector(_uiState.value.selectorProductoQuery)
    }

    fun cerrarSelectorProducto() = _uiState.update { it.copy(mostrarSelectorProducto = false) }

    fun buscarProductosSelector(query: String) {
        _uiState.update { it.copy(selectorProductoQuery = query, selectorProductoLoading = true) }
        val repo = productoSync ?: return _uiState.update { it.copy(selectorProductoLoading = false) }
        viewModelScope.launch {
            val items = repo.buscarParaSelector(query)
            _uiState.update { it.copy(productosSelectorItems = items, selectorProductoLoading = false) }
        }
    }

    /** Agrega el producto elegido como línea del borrador (presentación activa, costo de referencia). */
    fun seleccionarProductoCarrito(p: ProductoConPresentacionesLocal) {
        val pres = p.presentacionActiva ?: p.presentaciones.firstOrNull() ?: return
        val costo = p.producto.precioCostoReferencia * pres.factorConversion
        _uiState.update { s ->
            val uid = (s.form.lineasForm.maxOfOrNull { it.uid } ?: 0L) + 1L
            val linea = LineaCompraItemForm(
                uid = uid, productoId = p.producto.id, nombreProducto = p.producto.nombre,
                presentacionId = pres.id, nombrePresentacion = pres.nombrePresentacion,
                factorConversion = Decimal(java.math.BigDecimal.valueOf(pres.factorConversion).toPlainString()),
                cantidad = "1", costoPresentacion = java.math.BigDecimal.valueOf(costo).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(),
            )
            s.copy(mostrarSelectorProducto = false, form = s.form.copy(lineasForm = s.form.lineasForm + linea))
        }
    }

    fun eliminarLineaDelFormCreacion(uid: Long) = _uiState.update {
        it.copy(form = it.form.copy(lineasForm = it.form.lineasForm.filterNot { l -> l.uid == uid }))
    }

    // ── EDITAR BORRADOR, CUADRE Y DIFERENCIA ─────────────────────────

    /** Abre el borrador seleccionado en el formulario, con sus líneas y el total del documento. */
    fun abrirEditar() {
        val d = _uiState.value.detalle ?: return
        val form = d.toFormState()
        _uiState.update {
            it.copy(
                panelMode = CompraPanelMode.EDITAR, compraEnEdicion = d, formError = null, confirmarEditar = null,
                form = form.copy(totalDocumentoCents = aCentavos(d.total) + aCentavos(d.diferenciaDocumento)),
            )
        }
    }

    /** Total del documento menos la suma de las líneas (cantidad × costo); null sin líneas o sin total. */
    fun diferenciaLineasCents(form: CompraFormState = _uiState.value.form): Long? {
        if (form.lineasForm.isEmpty()) return null
        val total = form.totalDocumentoCents ?: return null
        return total - form.lineasForm.sumOf { Math.round((numeroOrNull(it.cantidad) ?: 0.0) * (numeroOrNull(it.costoPresentacion) ?: 0.0) * 100) }
    }

    /** Guarda aunque las líneas no cuadren con el total del documento. */
    fun guardarConDiferencia() {
        _uiState.update { it.copy(confirmarGuardarDiferencia = true) }
        intentarGuardar()
    }

    fun cerrarConfirmarGuardarDiferencia() = _uiState.update { it.copy(confirmarGuardarDiferencia = false) }

    /** Encabezado por PUT; líneas: sin líneas previas se completa el desglose, si no se agregan, cambian y quitan. */
    private fun guardarEdicion(id: Long, form: CompraFormState) {
        val previas = _uiState.value.compraEnEdicion?.lineas.orEmpty()
        val request = ActualizarCompraRequest(
            tipoDocumento = form.tipoDocumento,
            serieDocumento = form.serieDocumento.trim(),
            numeroDocumento = form.numeroDocumento.trim(),
            fechaDocumento = form.fechaDocumento,
            fechaVencimiento = form.fechaVencimiento.ifBlank { null },
            condicionPago = form.condicionPago,
            proveedorId = form.proveedorId,
            observacion = form.observacion.trim(),
            subtotal = form.totalDocumentoCents?.centavosADecimal(),
        )
        _uiState.update { it.copy(isSubmitting = true, formError = null) }
        lanzar(alError = { e -> _uiState.update { it.copy(isSubmitting = false, formError = e.mensaje) } }) {
            repository.actualizarCompra(id, request)
            val nuevas = form.lineasForm.filter { l -> previas.none { it.id == l.uid } }
            previas.filter { p -> form.lineasForm.none { it.uid == p.id } }.forEach { repository.eliminarLinea(id, it.id) }
            form.lineasForm.forEach { l ->
                val p = previas.firstOrNull { it.id == l.uid } ?: return@forEach
                if (p.cantidad.textoCorto() != l.cantidad || p.costoUnitario.textoCorto() != l.costoPresentacion) {
                    val r = l.toRequest()
                    repository.actualizarLinea(id, p.id, ActualizarLineaCompraRequest(r.cantidad, r.costoUnitario, r.descuentoComercial, impuesto = r.impuesto))
                }
            }
            if (nuevas.isNotEmpty()) {
                val lineas = nuevas.map { it.toRequest(localId = it.uid.toString()) }
                if (previas.isEmpty()) repository.completarDesglose(clave(), id, lineas) else repository.agregarLineasBatch(clave(), id, lineas)
            }
            _uiState.update { it.copy(isSubmitting = false, form = CompraFormState(), compraEnEdicion = null, panelMode = CompraPanelMode.DETALLE) }
            recargarTrasAccion()
        }
    }

    // ── NOTA DEL AJUSTE ──────────────────────────────────────────────

    fun abrirNotaAjuste(ajusteId: Long) = _uiState.update { it.copy(notaAjuste = NotaAjusteDialogState(ajusteId)) }
    fun cerrarNotaAjuste() = _uiState.update { it.copy(notaAjuste = null) }

    /** Adjunta la nota (crédito o débito) que el proveedor entregó después del ajuste. */
    fun guardarNotaAjuste(serie: String, numero: String, fecha: String) {
        val id = compraId() ?: return
        val dialogo = _uiState.value.notaAjuste ?: return
        if (numero.isBlank() || fecha.isBlank()) {
            _uiState.update { it.copy(notaAjuste = dialogo.copy(error = "El número y la fecha de la nota son obligatorios")) }
            return
        }
        _uiState.update { it.copy(notaAjuste = dialogo.copy(isSubmitting = true, error = null)) }
        lanzar(alError = { e -> _uiState.update { it.copy(notaAjuste = dialogo.copy(error = e.mensaje)) } }) {
            repository.adjuntarNotaAjuste(clave(), id, dialogo.ajusteId, AdjuntarNotaAjusteRequest(serie.trim().ifBlank { null }, numero.trim(), fecha.trim()))
            _uiState.update { it.copy(notaAjuste = null) }
            recargarTrasAccion()
        }
    }

    // ── FILTRO AVANZADO ──────────────────────────────────────────────

    fun abrirFiltroAvanzado() = _uiState.update {
        it.copy(mostrarFiltroAvanzado = true, filtroDraft = CompraFiltroDraft(it.filtroProveedorId, it.filtroNombreProveedor, it.filtroDesde, it.filtroHasta, it.orden, it.ascendente))
    }
    fun cerrarFiltroAvanzado() = _uiState.update { it.copy(mostrarFiltroAvanzado = false) }
    fun updateFiltroDraft(draft: CompraFiltroDraft) = _uiState.update { it.copy(filtroDraft = draft) }
    fun seleccionarProveedorEnFiltro(p: ProveedorSelectorResponse) = _uiState.update {
        it.copy(filtroDraft = it.filtroDraft.copy(proveedorId = p.id, nombreProveedor = p.nombre))
    }

    /** Aplica proveedor, fechas y orden del borrador y recarga desde la primera página. */
    fun aplicarFiltroAvanzado() {
        _uiState.update {
            val d = it.filtroDraft
            it.copy(
                mostrarFiltroAvanzado = false, filtroProveedorId = d.proveedorId, filtroNombreProveedor = d.nombreProveedor,
                filtroDesde = d.desde?.ifBlank { null }, filtroHasta = d.hasta?.ifBlank { null }, orden = d.orden, ascendente = d.ascendente,
            )
        }
        cargarPagina(0)
    }

    fun limpiarFiltrosAvanzados() {
        _uiState.update { it.copy(filtroDraft = CompraFiltroDraft()) }
        aplicarFiltroAvanzado()
    }
}
