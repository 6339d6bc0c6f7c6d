package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ReporteProductoRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

/**
 * Lógica del reporte de productos: panel numérico, ficha por producto y las alertas.
 *
 * El panel numérico y cada alerta se cargan con su propio estado/error, así un fallo de alguna alerta
 * no oculta el resto. Cada carga lleva un *ticket*: si el usuario cambia de rango entre que se lanza y
 * responde, se descarta la respuesta vieja. Un `403` del panel activa "sin acceso".
 */
class ReporteProductosViewModel(
    private val repository: ReporteProductoRepository,
    private val sessionManager: SessionManager,
    /** Fecha de hoy en la zona horaria de la empresa (Guatemala si no hay). */
    private val hoy: () -> LocalDate = {
        hoyEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala")
    },
    /** Repositorio para "Corregir costo"; sin él la corrección no está disponible. */
    private val productos: ProductoRepository? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val productoSync: ProductoSyncRepository? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ReporteProductosUiState())
    val uiState: StateFlow<ReporteProductosUiState> = _uiState.asStateFlow()

    // BUFFERED lets send complete without waiting for a collector until the buffer fills;
    // receiveAsFlow hands each PDF to a single collector, so it is delivered once.
    private val exportaciones = Channel<PdfReporteProducto>(Channel.BUFFERED)
    /** Bytes del PDF generado; el host los guarda y acusa [pdfGuardado]. */
    val pdfGenerado: Flow<PdfReporteProducto> = exportaciones.receiveAsFlow()

    // Set on the first call whether or not access is granted, so the initial load runs only once
    // per ViewModel.
    private var cargaInicialEjecutada = false
    private var panelGeneracion = 0
    private var alertasGeneracion = 0
    private var fichaGeneracion = 0

    private val puedeVer: Boolean
        get() = sessionManager.hasPermission(AppPermission.REPORTES_PRODUCTOS_VER)

    /** Corregir costo necesita el repositorio de productos y PRODUCTOS_EDITAR. */
    private val puedeCorregirCosto: Boolean
        get() = productos != null && sessionManager.hasPermission(AppPermission.PRODUCTOS_EDITAR)

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        if (!puedeVer) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        // Edit permission is read once here; later permission changes do not update this flag.
        _uiState.update { it.copy(puedeCorregirCosto = puedeCorregirCosto) }
        cargarTodo(_uiState.value.rango)
    }

    fun cambiarRango(rango: RangoFecha) {
        // Picking the same range again does not reload anything.
        if (!puedeVer || _uiState.value.rango == rango) return
        // Descarta los datos que dependen del rango anterior; se vuelven a cargar con el nuevo.
        _uiState.update {
            it.copy(
                rango = rango,
                sinRotar = null, ventasBajoCosto = null, costoSospechoso = null,
                ventasSinCosto = null, ficha = null,
            )
        }
        cargarTodo(rango)
    }

    fun refresh() {
        // Ignored while the panel is loading; the alerts have no such guard.
        if (!puedeVer || _uiState.value.isLoading) return
        cargarTodo(_uiState.value.rango)
    }

    /** Abre la vista de detalle de la alerta indicada. */
    fun abrirAlerta(tipo: AlertaProducto) {
        _uiState.update { it.copy(alertaAbierta = tipo) }
    }

    /** Cierra la vista de detalle de la alerta. */
    fun cerrarAlerta() {
        _uiState.update { it.copy(alertaAbierta = null) }
    }

    /** Cambia el criterio del ranking "Top más vendidos". */
    fun cambiarMetricaVendido(metrica: MetricaVendido) {
        _uiState.update { it.copy(metricaVendido = metrica) }
    }

    /** Cambia el criterio del ranking "Más utilidad". */
    fun cambiarMetricaUtilidad(metrica: MetricaUtilidad) {
        _uiState.update { it.copy(metricaUtilidad = metrica) }
    }

    /** Abre la ficha del producto y la carga con el rango actual. */
    fun abrirFicha(productoId: Long) {
        val estado = _uiState.value
        // desde is blank until cargarTodo has computed the range, so the ficha cannot open before
        // the first load; ids of zero or less are rejected.
        if (estado.desde.isBlank() || productoId <= 0) return
        // Ya abierta para ese producto (con datos o en curso) → no recargar.
        if (estado.fichaProductoId == productoId && (estado.ficha != null || estado.isLoadingFicha)) return
        // The previous product's data is cleared first so it is not shown while the new one loads.
        _uiState.update { it.copy(fichaProductoId = productoId, ficha = null, fichaError = null) }
        cargarFicha(productoId, estado.desde, estado.hasta)
    }

    /** Cierra la ficha y descarta la carga pendiente. */
    fun cerrarFicha() {
        // Bumping the ticket makes any pending ficha response fail the ticket check, so it cannot
        // reopen or fill a closed ficha.
        fichaGeneracion++
        _uiState.update { it.copy(fichaProductoId = null, ficha = null, isLoadingFicha = false, fichaError = null) }
    }

    /** Reintenta cargar la ficha abierta con el rango actual. */
    fun reintentarFicha() {
        val estado = _uiState.value
        val id = estado.fichaProductoId ?: return
        if (estado.desde.isBlank() || estado.isLoadingFicha) return
        cargarFicha(id, estado.desde, estado.hasta)
    }

    /** Reintenta una alerta concreta con el rango actual. */
    fun reintentarAlerta(tipo: AlertaProducto) {
        val estado = _uiState.value
        if (estado.desde.isBlank()) return
        // The retry reuses the current alert ticket, so its answer stays valid unless a new range
        // load starts first.
        cargarAlerta(tipo, alertasGeneracion, estado.desde, estado.hasta)
    }

    /**
     * Pide el PDF de la alerta indicada al backend y lo emite en [pdfGenerado]; el host guarda los bytes
     * y acusa con [pdfGuardado].
     */
    fun descargarPdf(alerta: AlertaProducto) {
        val estado = _uiState.value
        val desde = estado.desde
        val hasta = estado.hasta
        when (alerta) {
            AlertaProducto.PRECIOS_SIN_AJUSTAR -> {
                // This alert does not depend on the range, so it needs no desde and the file name
                // uses today's date instead.
                exportarPdf(alerta, "precios_sin_ajustar_${hoy()}.pdf") { repository.exportarPreciosSinAjustarPdf() }
            }
            AlertaProducto.SIN_ROTAR -> {
                // With no range computed yet, the range-based exports do nothing.
                if (desde.isBlank()) return
                exportarPdf(alerta, "productos_sin_movimiento_${desde}_$hasta.pdf") {
                    repository.exportarSinRotarPdf(desde, hasta)
                }
            }
            AlertaProducto.VENTAS_BAJO_COSTO -> {
                if (desde.isBlank()) return
                exportarPdf(alerta, "ventas_bajo_costo_${desde}_$hasta.pdf") {
                    repository.exportarVentasBajoCostoPdf(desde, hasta)
                }
            }
            AlertaProducto.COSTO_SOSPECHOSO -> {
                if (desde.isBlank()) return
                exportarPdf(alerta, "costo_sospechoso_${desde}_$hasta.pdf") {
                    repository.exportarCostoReferenciaSospechosoPdf(desde, hasta)
                }
            }
            AlertaProducto.VENTAS_SIN_COSTO -> {
                if (desde.isBlank()) return
                exportarPdf(alerta, "ventas_sin_costo_${desde}_$hasta.pdf") {
                    repository.exportarVentasSinCostoPdf(desde, hasta)
                }
            }
        }
    }

    /** Ejecuta la llamada del PDF y manda los bytes a [pdfGenerado]; si no llegan a entregarse, limpia "generando". */
    private fun exportarPdf(alerta: AlertaProducto, nombreArchivo: String, bloque: suspend () -> ByteArray) {
        // Only one export runs at a time; a second request while exportandoPdf is set is ignored
        // rather than queued.
        if (_uiState.value.exportandoPdf != null) return
        var entregado = false
        _uiState.update { it.copy(exportandoPdf = alerta, pdfAviso = null, pdfAvisoAlerta = null) }
        ejecutarOperacion(
            cancelarAnterior = false,
            clave = "reporteProductosPdf",
            onSuccess = { bytes ->
                exportaciones.send(PdfReporteProducto(bytes, nombreArchivo))
                entregado = true
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val msg = e.mensaje.ifBlank { "No se pudo generar el reporte" }
                _uiState.update { it.copy(pdfAviso = AvisoPdf.Error(msg), pdfAvisoAlerta = alerta) }
            },
            finally = {
                if (!entregado) _uiState.update { s -> s.copy(exportandoPdf = null) }
            },
        ) { bloque() }
    }

    /** Acuse del host tras guardar el PDF: oculta "generando" y deja el aviso (o el error de guardado). */
    fun pdfGuardado(nombre: String?, error: String? = null) {
        val aviso = when {
            error != null -> AvisoPdf.Error(error)
            nombre != null -> AvisoPdf.Listo(nombre)
            else -> null
        }
        // This copy reads the old exportandoPdf from `it` before the same call clears it, so the
        // banner stays tied to the alert whose PDF was being generated; with no aviso, alertaAviso
        // is cleared too.
        _uiState.update { it.copy(exportandoPdf = null, pdfAviso = aviso, pdfAvisoAlerta = if (aviso != null) it.exportandoPdf else null) }
    }

    /** Cierra el banner de aviso de PDF. */
    fun cerrarAvisoPdf() {
        _uiState.update { it.copy(pdfAviso = null, pdfAvisoAlerta = null) }
    }

    /**
     * Abre el diálogo "Corregir costo" para una línea de costo de referencia sospechoso, con el costo
     * correcto precargado. No hace nada si no hay costo correcto, falta permiso o ya fue corregido.
     */
    fun abrirCorregirCosto(item: CostoReferenciaSospechosoItem) {
        // Lines without a correct cost cannot open the dialog.
        val correcto = item.costoCorrecto ?: return
        if (!puedeCorregirCosto || item.yaCorregido) return
        _uiState.update {
            it.copy(corregirCosto = CorregirCostoDialogState(item.productoId, item.nombre, item.costoReferenciaActual, correcto))
        }
    }

    fun cerrarCorregirCosto() {
        // The dialog cannot be closed while a save is in progress, so finally always finds it to
        // clear isSubmitting.
        if (_uiState.value.corregirCosto?.isSubmitting == true) return
        _uiState.update { it.copy(corregirCosto = null) }
    }

    /**
     * Guarda la corrección del costo de referencia. Si falla, deja el error en el diálogo y lo avisa por
     * el bus; si sale bien, cierra el diálogo y recarga la alerta "Costo de referencia sospechoso".
     */
    fun confirmarCorregirCosto() {
        val estado = _uiState.value.corregirCosto ?: return
        val repo = productos ?: return
        if (estado.isSubmitting) return
        // The captured estado is copied, not the current dialog state; this is safe because the
        // isSubmitting check above keeps a second submit from running.
        _uiState.update { it.copy(corregirCosto = estado.copy(isSubmitting = true, error = null)) }
        ejecutarOperacion(
            cancelarAnterior = false,
            clave = "corregirCostoReferencia",
            onSuccess = {
                _uiState.update { it.copy(corregirCosto = null) }
                uiMessageBus?.emit(OverlayMessages.costoReferenciaActualizado())
                // Recarga la alerta (el producto ya quedó corregido).
                val s = _uiState.value
                if (s.desde.isNotBlank()) cargarAlerta(AlertaProducto.COSTO_SOSPECHOSO, alertasGeneracion, s.desde, s.hasta)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val msg = e.mensaje.ifBlank { "No se pudo actualizar el costo" }
                _uiState.update { s -> s.copy(corregirCosto = s.corregirCosto?.copy(error = msg)) }
                uiMessageBus?.emit(OverlayMessages.errorActualizarCosto(msg))
            },
            finally = { _uiState.update { s -> s.copy(corregirCosto = s.corregirCosto?.copy(isSubmitting = false)) } },
        ) {
            repo.actualizarCostoReferencia(estado.productoId, estado.costoNuevo)
        }
    }

    private fun cargarTodo(rango: RangoFecha) {
        // The range becomes dates in the company's time zone, using today's date at the time of
        // this call.
        val (desde, hasta) = rango.fechas(hoy())
        _uiState.update { it.copy(desde = desde, hasta = hasta) }
        cargarPanel(desde, hasta)
        // All alerts in one load share this ticket. A newer cargarTodo bumps alertasGeneracion, so
        // late responses from the older batch are dropped by vigente().
        val ticket = ++alertasGeneracion
        AlertaProducto.entries.forEach { cargarAlerta(it, ticket, desde, hasta) }
        // Si hay una ficha abierta, se recarga con el rango nuevo.
        _uiState.value.fichaProductoId?.let { cargarFicha(it, desde, hasta) }
    }

    private fun cargarFicha(productoId: Long, desde: String, hasta: String) {
        val ticket = ++fichaGeneracion
        _uiState.update { it.copy(isLoadingFicha = true, fichaError = null) }
        ejecutarOperacion(
            cancelarAnterior = false,
            clave = "fichaProducto",
            onSuccess = { ficha ->
                if (ticket == fichaGeneracion) _uiState.update {
                    it.copy(ficha = ficha, isLoadingFicha = false, fichaError = null)
                }
            },
            onError = { e ->
                if (ticket == fichaGeneracion) {
                    if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                    if (e.statusCode == 403) {
                        // A 403 on the ficha turns on sinAcceso for the whole screen, not just the
                        // ficha.
                        _uiState.update { it.copy(permisoDenegado = true, isLoadingFicha = false) }
                    } else {
                        _uiState.update {
                            it.copy(
                                ficha = null,
                                isLoadingFicha = false,
                                fichaError = e.mensaje.ifBlank { "No se pudo cargar la ficha" },
                            )
                        }
                    }
                }
            },
            finally = { if (ticket == fichaGeneracion) _uiState.update { it.copy(isLoadingFicha = false) } },
        ) { repository.ficha(productoId, desde, hasta) }
    }

    private fun cargarPanel(desde: String, hasta: String) {
        val ticket = ++panelGeneracion
        // Records which range this panel answer belongs to so manejarError can tell if a shown
        // panel matches the failed query.
        val consulta = desde to hasta
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            cancelarAnterior = false,
            clave = "panelProductos",
            onSuccess = { panel ->
                if (ticket == panelGeneracion) {
                    _uiState.update {
                        it.copy(
                            panel = panel, panelConsulta = consulta, isLoading = false, error = null, permisoDenegado = false,
                        )
                    }
                    // Baja las miniaturas del ranking de más vendidos.
                    cargarMiniaturas(panel.topVendidos.map { it.productoId })
                }
            },
            onError = { e ->
                if (ticket == panelGeneracion) {
                    manejarError(e, consulta)
                }
            },
            finally = { if (ticket == panelGeneracion) _uiState.update { it.copy(isLoading = false) } },
        ) { repository.panel(desde, hasta) }
    }

    private fun cargarAlerta(tipo: AlertaProducto, ticket: Int, desde: String, hasta: String) {
        // The error flag is cleared as the load starts, so the alert leaves the error state even
        // before its answer arrives.
        _uiState.update { it.copy(alertasConError = it.alertasConError - tipo) }
        // Solo la respuesta de la última carga de alertas sigue vigente.
        val vigente = { ticket == alertasGeneracion }
        val fallo: suspend (BackendException) -> Unit = { e ->
            if (vigente()) {
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update { it.copy(alertasConError = it.alertasConError + tipo) }
            }
        }
        when (tipo) {
            AlertaProducto.PRECIOS_SIN_AJUSTAR -> ejecutarOperacion(
                cancelarAnterior = false, evitarDobleClick = false,
                onSuccess = { datos -> if (vigente()) _uiState.update { it.copy(preciosSinAjustar = datos) } },
                onError = fallo,
            ) { repository.preciosSinAjustar() }
            AlertaProducto.SIN_ROTAR -> ejecutarOperacion(
                cancelarAnterior = false, evitarDobleClick = false,
                onSuccess = { datos -> if (vigente()) _uiState.update { it.copy(sinRotar = datos) } },
                onError = fallo,
            ) { repository.sinRotar(desde, hasta) }
            AlertaProducto.VENTAS_BAJO_COSTO -> ejecutarOperacion(
                cancelarAnterior = false, evitarDobleClick = false,
                onSuccess = { datos -> if (vigente()) _uiState.update { it.copy(ventasBajoCosto = datos) } },
                onError = fallo,
            ) { repository.ventasBajoCosto(desde, hasta) }
            AlertaProducto.COSTO_SOSPECHOSO -> ejecutarOperacion(
                cancelarAnterior = false, evitarDobleClick = false,
                onSuccess = { datos -> if (vigente()) _uiState.update { it.copy(costoSospechoso = datos) } },
                onError = fallo,
            ) { repository.costoReferenciaSospechoso(desde, hasta) }
            AlertaProducto.VENTAS_SIN_COSTO -> ejecutarOperacion(
                cancelarAnterior = false, evitarDobleClick = false,
                onSuccess = { datos -> if (vigente()) _uiState.update { it.copy(ventasSinCosto = datos) } },
                onError = fallo,
            ) { repository.ventasSinCosto(desde, hasta) }
        }
    }

    private fun manejarError(e: BackendException, consulta: Pair<String, String>) {
        // A plan limit shows the dialog and still falls through to the tablero error; a 403 only
        // turns on sinAcceso and returns without an error message.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
            mostrarDialogError(e)
        } else if (e.statusCode == 403) {
            _uiState.update { it.copy(permisoDenegado = true) }
            return
        }
        val mensaje = e.mensaje.ifBlank { "No se pudo cargar el tablero de productos" }
        _uiState.update {
            // If the failed query matches the panel already shown, the panel is kept and only the
            // error is added; otherwise the panel is cleared so data from another range is never
            // shown under the new dates.
            if (it.panelConsulta == consulta) it.copy(error = mensaje)
            else it.copy(panel = null, panelConsulta = null, error = mensaje)
        }
    }

    /** Descarga la miniatura de cada producto que aún no la tiene en el estado. Si ya están todas, no hace nada. */
    private fun cargarMiniaturas(ids: List<Long>) {
        val sync = productoSync ?: return
        // thumbs is keyed by product id; ids already present are not downloaded again.
        val faltan = ids.filter { it !in _uiState.value.thumbs }
        if (faltan.isEmpty()) return
        viewModelScope.launch {
            // Thumbnails are fetched in parallel; each one updates the state on its own as it
            // arrives.
            faltan.map { id ->
                async {
                    val bmp = sync.obtenerUrlsThumb(listOf(id))[id]
                    // A null bitmap leaves the map unchanged, so that id is still missing and will
                    // be requested again on the next panel load.
                    _uiState.update { s -> s.copy(thumbs = if (bmp != null) s.thumbs + (id to bmp) else s.thumbs) }
                }
            }.awaitAll()
        }
    }
}
