/*
 * Edits a draft sale held on the backend: it loads the sale detail into one state flow, lets the
 * header be changed locally and saved, and adds, edits or removes lines through remote calls that
 * are each followed by a refetch. Every remote call runs in viewModelScope behind a busy flag in
 * the state, and a 404 BackendException is read as the sale no longer being a draft. One-shot
 * results (saved, confirmation started, sale gone or discarded) go out through the events flow.
 * Combo lines are collapsed into one display row, while lineasPorCombo keeps their real ids so a
 * whole combo can be deleted. Client search filters a cached POS list in memory, and credit info
 * is fetched for the chosen client when the payment method is credit or abonado.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.PrecioVolumenCalculator
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toLineasVentaRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ProductoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.toUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteInfoPagoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoPago
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarLineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ActualizarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.DescartarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.concurrent.CancellationException

/**
 * ViewModel del borrador. Carga y muestra la venta; permite editar el encabezado en línea
 * (cliente, pago, contacto, dirección, tipo, observación, comentario), y editar/eliminar productos.
 */
class VentaBorradorViewModel(
    private val ventaRepository: VentaRemoteRepository,
    private val sessionManager: SessionManager,
    private val clienteRepository: ClienteRepository? = null,
    // Catálogo local (lectura) para enriquecer lineas con la miniatura. Opcional.
    private val catalogo: ProductoSyncRepositoryImpl? = null,
    // Canal global de mensajes normales (advertencias, borrador descartado).
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    /**
     * Backing state for the screen; internal visibility lets code in the same module write it
     * directly.
     */
    internal val _uiState = MutableStateFlow(VentaBorradorUiState())
    /** Estado live del borrador. */
    val uiState: StateFlow<VentaBorradorUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an event emitted while nobody collects is dropped; the extra buffer of 4
     * lets emit return at once while a slow collector still has up to four events pending.
     */
    internal val _events = MutableSharedFlow<VentaBorradorEvent>(extraBufferCapacity = 4)
    /** Eventos one-shot (venta ya procesada, guardado o borrador descartado). */
    val events: SharedFlow<VentaBorradorEvent> = _events.asSharedFlow()

    // Lista cacheada del POS para el autocompletado del cliente.
    private var posLista: List<ClienteAutoCompletarResponse> = emptyList()

    // Combos: comboUid → ids de sus líneas, para eliminar el combo completo.
    private var lineasPorCombo: Map<String, List<Long>> = emptyMap()

    /**
     * Kept so that each new cargar cancels the previous load, and an older response cannot
     * overwrite the state of a newer ventaId.
     */
    private var cargaJob: Job? = null

    /**
     * Only the latest product search may write its results; each new search text cancels the one
     * before.
     */
    private var buscadorJob: Job? = null

    /**
     * Only the most recent refetch applies its totals and lines; overlapping reloads cancel the
     * earlier one.
     */
    private var recargaJob: Job? = null

    /**
     * Cancelled on each new credit-info request, so a slow answer for an earlier client is
     * dropped.
     */
    private var infoClienteJob: Job? = null

    /** ¿El usuario puede descartar el borrador? */
    val puedeDescartar: Boolean
        get() = sessionManager.hasPermission(AppPermission.VENTAS_ANULAR)

    /** Solo se pueden agregar productos si hay catálogo local. */
    val puedeAgregarProductos: Boolean
        get() = catalogo != null

    /** Carga la venta [ventaId]; cancela una carga anterior en curso. */
    fun cargar(ventaId: Long) {
        // Cancel before resetting state, so a previous load cannot finish after the reset and fill
        // in the old sale.
        cargaJob?.cancel()
        // Cleared up front, so eliminarCombo finds no ids and returns while the new sale is still
        // loading.
        lineasPorCombo = emptyMap()
        // Replaces the whole state, which drops any unsaved header edits and busy flags left from
        // an earlier sale.
        _uiState.value = VentaBorradorUiState(cargando = true, ventaId = ventaId)
        cargaJob = viewModelScope.launch {
            try {
                val detalle = ventaRepository.obtenerVenta(ventaId)
                // The combo map is built from the raw lines before collapsing, because the
                // collapsed row keeps only the first component's id.
                lineasPorCombo = mapearLineasPorCombo(detalle.lineas)
                val estado = toUiState(detalle, ventaId)
                // Thumbnails are added after collapsing; combo rows have a null productoId, so
                // they get no image.
                _uiState.value = estado.copy(lineas = conImagenes(estado.lineas))
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine actually stops instead of being
                // treated as a backend error.
                throw e
            } catch (e: UnauthorizedException) {
                // An unauthorized error only stops the spinner; this class shows no message for
                // it.
                _uiState.update { it.copy(cargando = false) }
            } catch (e: BackendException) {
                _uiState.update { it.copy(cargando = false) }
                // A 404 means the draft no longer exists as such, so the screen is told the sale
                // was processed instead of getting an error dialog.
                if (e.statusCode == 404) _events.emit(VentaBorradorEvent.VentaYaProcesada("Esta venta ya fue procesada"))
                else mostrarDialogError(e)
            }
        }
    }

    /** Marca que otro usuario procesó esta venta; solo se avisa una vez. */
    fun avisarProcesadaPorOtro(ventaId: Long, mensaje: String) {
        // Ignored when the notice is for another sale or a notice is already set, so only the
        // first message is kept.
        val st = _uiState.value
        if (st.ventaId != ventaId || st.avisoProcesadaPorOtro != null) return
        _uiState.update { it.copy(avisoProcesadaPorOtro = mensaje) }
    }

    /** Refetchea totales y líneas sin tocar el encabezado editado. */
    private fun recargar() {
        // The sale id is read when the reload starts, so a reload queued before cargar switches
        // sales still asks for the old id.
        val ventaId = _uiState.value.ventaId
        recargaJob?.cancel()
        recargaJob = viewModelScope.launch {
            try {
                val detalle = ventaRepository.obtenerVenta(ventaId)
                lineasPorCombo = mapearLineasPorCombo(detalle.lineas)
                // Lines go through the same collapse and thumbnail steps as the first load, so
                // combos display the same way after an edit.
                val lineas = conImagenes(colapsarCombos(detalle.lineas))
                // Only totals and lines are replaced; client, payment, text fields and
                // hayCambiosSinGuardar stay as edited.
                _uiState.update {
                    it.copy(
                        subtotal = detalle.subtotal.bd(),
                        totalDescuento = detalle.totalDescuento.bd(),
                        totalImpuesto = detalle.totalImpuesto.bd(),
                        total = detalle.total.bd(),
                        lineas = lineas,
                    )
                }
                val st = _uiState.value
                val clienteId = st.clienteId
                // Credit info is fetched after a reload only when a client is set, none is loaded
                // yet, and the method is CREDITO or ABONADO.
                if (clienteId != null && st.clienteInfoPago == null &&
                    st.tipoPagoSeleccionado in setOf(MetodoPago.CREDITO, MetodoPago.ABONADO)
                ) {
                    cargarInfoCliente(clienteId)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnauthorizedException) {
            } catch (e: BackendException) {
                if (e.statusCode == 404) _events.emit(VentaBorradorEvent.VentaYaProcesada("Esta venta ya fue procesada"))
                else mostrarDialogError(e)
            }
        }
    }

    /** Carga la lista POS de contactos la primera vez que se entra en edición. */
    fun onEntrarEdicion() {
        // Loads only while the cache is empty and no load is running; an empty list from the
        // backend makes the next entry try again.
        if (posLista.isEmpty() && !_uiState.value.posListaCargando) viewModelScope.launch { cargarPosLista() }
    }

    /** Re-fetch explícito de la lista POS para mantener fresco el catálogo de contactos. */
    fun refrescarContactos() {
        // Skipped while a load is already running, so at most one refresh is started from here at
        // a time.
        if (_uiState.value.posListaCargando) return
        viewModelScope.launch { cargarPosLista() }
    }

    private suspend fun cargarPosLista() {
        // Without a client repository nothing happens, and posListaCargando is never set.
        val repo = clienteRepository ?: return
        _uiState.update { it.copy(posListaCargando = true) }
        try {
            posLista = repo.cargarPosLista()
            _uiState.update { it.copy(posListaCargando = false, posListaOffline = false) }
            val q = _uiState.value.clienteBusqueda
            // After a reload, the current query is run again so the suggestions reflect the new
            // list.
            if (q.isNotBlank()) updateClienteBusqueda(q)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any failure marks the list as offline; the list loaded earlier is kept for
            // searching.
            _uiState.update { it.copy(posListaCargando = false, posListaOffline = true) }
        }
    }

    fun updateClienteBusqueda(query: String) {
        _uiState.update { it.copy(clienteBusqueda = query) }
        // A blank query clears the suggestions instead of matching every client.
        if (query.isBlank()) {
            _uiState.update { it.copy(sugerencias = emptyList()) }
            return
        }
        // The query is lowercased and split on whitespace; every token must match at least one
        // field. For example, "ana 555" matches a client whose name contains "ana" and whose phone
        // contains "555".
        val tokens = query.trim().lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }
        // The phone is compared without lowercasing; the other fields are lowercased, and null
        // fields never match.
        val resultados = posLista.filter { c ->
            tokens.all { t ->
                c.nombreCompleto.lowercase().contains(t) ||
                    (c.nombreNegocio?.lowercase()?.contains(t) == true) ||
                    (c.nit?.lowercase()?.contains(t) == true) ||
                    (c.telefono?.contains(t) == true) ||
                    (c.nombreSegmentoUbicacion?.lowercase()?.contains(t) == true)
            }
        }.take(30)
        // A null tipoCliente becomes an empty string in the suggestion model.
        _uiState.update {
            it.copy(sugerencias = resultados.map { r ->
                ClienteSugerenciaUiModel(
                    id = r.id, nombreCompleto = r.nombreCompleto, nombreNegocio = r.nombreNegocio,
                    nit = r.nit, tipoCliente = r.tipoCliente ?: "", telefono = r.telefono,
                    correo = r.correo, segmento = r.nombreSegmentoUbicacion,
                )
            })
        }
    }

    /**
     * The suggestion has no CUI, so clienteCui is cleared, and the previous client's credit info
     * is dropped.
     */
    fun seleccionarCliente(s: ClienteSugerenciaUiModel) {
        _uiState.update {
            it.copy(
                clienteId = s.id, clienteNombre = s.nombreCompleto, clienteNit = s.nit, clienteCui = null,
                clienteTipoCliente = s.tipoCliente, clienteSegmento = s.segmento,
                clienteBusqueda = "", sugerencias = emptyList(), clienteInfoPago = null,
                hayCambiosSinGuardar = true,
            )
        }
        // Reads requiereClienteReal from the state after the update, so the decision uses the
        // newly chosen client and method.
        if (_uiState.value.requiereClienteReal) cargarInfoCliente(s.id)
    }

    fun limpiarCliente() {
        _uiState.update {
            // Falls back to the "Consumidor Final" label with no id, the same label used when the
            // loaded sale has no client name.
            it.copy(
                clienteId = null, clienteNombre = "Consumidor Final", clienteNit = null, clienteCui = null,
                clienteTipoCliente = null, clienteSegmento = null, clienteBusqueda = "",
                sugerencias = emptyList(), clienteInfoPago = null, hayCambiosSinGuardar = true,
            )
        }
    }

    fun updateMetodoPago(metodo: MetodoPago) {
        _uiState.update {
            it.copy(
                tipoPagoSeleccionado = metodo,
                fechaVencimiento = if (metodo == MetodoPago.ABONADO || metodo == MetodoPago.CREDITO) it.fechaVencimiento else "",
                hayCambiosSinGuardar = true,
            )
        }
        val clienteId = _uiState.value.clienteId
        if (clienteId != null && metodo in setOf(
                MetodoPago.CREDITO,
                MetodoPago.ABONADO
            )
        ) {
            // Choosing a credit method with a client set fetches credit info again, even if it is
            // already loaded.
            cargarInfoCliente(clienteId)
        }
    }

    /**
     * Each header setter also marks unsaved changes, which guardarEncabezado clears only after a
     * successful save.
     */
    fun updateFechaVencimiento(fecha: String) =
        _uiState.update { it.copy(fechaVencimiento = fecha, hayCambiosSinGuardar = true) }

    fun updateNombreReferencia(v: String) = _uiState.update { it.copy(nombreReferencia = v, hayCambiosSinGuardar = true) }
    fun updateDireccionEntrega(v: String) = _uiState.update { it.copy(direccionEntrega = v, hayCambiosSinGuardar = true) }
    fun updateTipoVenta(t: TipoVenta) = _uiState.update { it.copy(tipoVenta = t, hayCambiosSinGuardar = true) }
    fun updateObservacion(v: String) = _uiState.update { it.copy(observacion = v, hayCambiosSinGuardar = true) }
    fun updateComentario(v: String) = _uiState.update { it.copy(comentario = v, hayCambiosSinGuardar = true) }

    /** Guarda los campos de encabezado editados. Solo se envía si la guardia pasa. */
    fun guardarEncabezado() {
        // The state is read once; the request is built from this snapshot even if the user keeps
        // editing while it is sent.
        val st = _uiState.value
        if (st.isSubmittingEncabezado) return
        // advertenciaCliente stops the save; the warning is shown only when a message bus is
        // present, and otherwise the call returns silently.
        if (st.advertenciaCliente) {
            uiMessageBus?.let { bus ->
                val metodo = st.tipoPagoSeleccionado.label.lowercase()
                bus.emit(
                    OverlayMessages.advertencia(
                        "Cliente requerido",
                        "Selecciona un cliente para usar $metodo",
                    ),
                )
            }
            return
        }
        // A due-date error also stops the save, and its text becomes the body of the warning.
        st.errorFechaVencimiento?.let {
            uiMessageBus?.emit(OverlayMessages.advertencia("Fecha de vencimiento", it))
            return
        }
        // The busy flag is set before launching, so a second tap sees it and returns.
        _uiState.update { it.copy(isSubmittingEncabezado = true) }
        viewModelScope.launch {
            try {
                ventaRepository.actualizarVenta(st.ventaId, st.toActualizarVentaRequest())
                // hayCambiosSinGuardar is cleared only after the backend accepts the save, and only
                // when no header edit arrived while it ran.
                _uiState.update {
                    // For example, if the user changes observacion while the request is in flight,
                    // the current request differs from the snapshot and the flag stays true.
                    it.copy(
                        isSubmittingEncabezado = false,
                        hayCambiosSinGuardar = it.hayCambiosSinGuardar && it.toActualizarVentaRequest() != st.toActualizarVentaRequest(),
                    )
                }
                _events.emit(VentaBorradorEvent.GuardadoExitoso)
            } catch (e: CancellationException) {
                // Jerarquía lifecycle: dejar propagar.
                _uiState.update { it.copy(isSubmittingEncabezado = false) }
                // The flag is cleared before rethrowing, so a cancelled save does not leave the
                // header stuck in submitting.
                throw e
            } catch (e: UnauthorizedException) {
                _uiState.update { it.copy(isSubmittingEncabezado = false) }
            } catch (e: BackendException) {
                _uiState.update { it.copy(isSubmittingEncabezado = false) }
                if (e.statusCode == 404) _events.emit(VentaBorradorEvent.VentaYaProcesada("Esta venta ya fue procesada"))
                else mostrarDialogError(e)
            }
        }
    }

    /** Elimina una línea si no está ya en operación y se permite eliminar. */
    fun eliminarLinea(lineaId: Long) {
        val st = _uiState.value
        // A line already being changed, or a state that forbids deleting, makes the call do
        // nothing.
        if (lineaId in st.lineasEnOperacion || !st.puedeEliminarLineas) return
        operarLinea(lineaId) { ventaRepository.eliminarLinea(st.ventaId, lineaId) }
    }

    /** Elimina todas las líneas de un combo. */
    fun eliminarCombo(comboUid: String) {
        val st = _uiState.value
        if (!st.puedeEliminarLineas) return
        // The collapsed combo row carries the first component's id, which is used as the busy key
        // for the whole combo.
        val model = st.lineas.firstOrNull { it.comboUid == comboUid } ?: return
        val ids = lineasPorCombo[comboUid].orEmpty()
        // No known component ids, as while a load is running, means nothing is deleted.
        if (ids.isEmpty() || model.id in st.lineasEnOperacion) return
        operarLinea(model.id) {
            // Components are deleted one at a time; if one call throws, later ids are not tried
            // and the reload is skipped.
            for (id in ids) ventaRepository.eliminarLinea(st.ventaId, id)
        }
    }

    /** Guarda la edición de una línea (cantidad + comentario). */
    fun editarLinea(linea: LineaBorradorUiModel, cantidad: BigDecimal, comentario: String) {
        val st = _uiState.value
        if (linea.id in st.lineasEnOperacion) return
        // The quantity is normalized before sending: 2.500 becomes "2.5" and 1E+1 becomes "10".
        val request = ActualizarLineaVentaRequest(cantidadPresentacion = Decimal(cantidad.stripTrailingZeros().toPlainString()), comentario = comentario)
        operarLinea(linea.id) { ventaRepository.editarLinea(st.ventaId, linea.id, request) }
    }

    /**
     * Marca [lineaId] en operación, corre [bloque] y refetchea; siempre libera la marca.
     * Compartido por eliminar línea/combo/editar.
     */
    private fun operarLinea(lineaId: Long, bloque: suspend () -> Unit) {
        // The id is marked before launching, so the row shows as busy and a repeated tap on it
        // returns early.
        _uiState.update { it.copy(lineasEnOperacion = it.lineasEnOperacion + lineaId) }
        viewModelScope.launch {
            try {
                bloque()
                // recargar launches its own job, so the finally below can clear the marker before
                // the refetched lines arrive.
                recargar()
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnauthorizedException) {
            } catch (e: BackendException) {
                if (e.statusCode == 404) _events.emit(VentaBorradorEvent.VentaYaProcesada("Esta venta ya fue procesada"))
                else mostrarDialogError(e)
            } finally {
                // Runs on success, error and cancellation, so a line is never left marked as busy.
                _uiState.update { it.copy(lineasEnOperacion = it.lineasEnOperacion - lineaId) }
            }
        }
    }

    /**
     * Opening the search also runs an empty query to fill the initial product list.
     */
    fun abrirBuscador() = _uiState.update { it.copy(mostrarBuscador = true) }.also { setBusquedaBuscador("") }
    fun setBusquedaBuscador(texto: String) {
        // Without a local catalog the search does nothing, and even the search text in the state
        // is left unchanged.
        val repo = catalogo ?: return
        _uiState.update { it.copy(busquedaBuscador = texto, cargandoBuscador = true) }
        buscadorJob?.cancel()
        buscadorJob = viewModelScope.launch {
            // The text is passed with null, PAGINA_BUSCADOR (60) and 0 as the remaining arguments.
            val productos = repo.buscarParaVenta(texto, null, PAGINA_BUSCADOR, 0)
            _uiState.update {
                it.copy(productosBuscador = productos, cargandoBuscador = false)
            }
        }
    }
    fun cerrarBuscador() {
        // Any pending search is cancelled first, so it cannot refill the list after the reset.
        buscadorJob?.cancel()
        _uiState.update {
            it.copy(
                mostrarBuscador = false,
                busquedaBuscador = "",
                productosBuscador = emptyList(),
                cargandoBuscador = false,
            )
        }
    }
    /**
     * Reads the session's current inventory level each time; the value is not cached here.
     */
    fun getNivelInventario(): NivelInventario = sessionManager.nivelInventario.value

    /**
     * Agrega el producto como una línea con la presentación [presentacionId] elegida en el
     * buscador; si la presentación no existe no hace nada. Guardia contra re-tap.
     */
    fun agregarProductoSeleccionado(producto: ProductoUiModel, presentacionId: Long, cantidad: Double) {
        // While a line is being added, further taps are ignored.
        if (_uiState.value.isAgregandoLinea) return
        // The presentation must belong to the given product; an unknown id quietly adds nothing.
        val p = producto.presentaciones.firstOrNull { it.id == presentacionId } ?: return
        // The calculator turns the quantity and the presentation's price and discount settings
        // into the unit price and price type sent with the line.
        val calc = PrecioVolumenCalculator.calcular(
            cantidad,
            p.precio,
            p.precioOriginal,
            p.permitirDescuento,
            p.activarDescuentoAutomatico,
            p.precioDescuento,
            p.cantidadMinDescuentoAut,
        )
        // Each unit label falls back to the other when blank: abbreviation "" with name "Caja"
        // gives "Caja" for both.
        val unidadAbrev = p.unidadAbreviatura.ifBlank { p.unidadNombre }
        val nombreUnidad = p.unidadNombre.ifBlank { p.unidadAbreviatura }
        val item = ItemPedidoUiModel(
            productoId = producto.id,
            presentacionId = presentacionId,
            nombre = producto.nombre,
            nombreFacturacion = producto.nombreFacturacion,
            codigoProducto = producto.codigoInterno,
            imagenUrl = producto.urlImagenThumb,
            precioUnitario = calc.precioUnitario,
            cantidad = cantidad,
            unidadAbreviatura = unidadAbrev,
            unidadNombre = nombreUnidad,
            nombrePresentacion = p.nombre,
            factorConversion = p.factorConversion,
            precioLista = p.precioOriginal,
            tipoPrecio = calc.tipoPrecio,
        )
        // The shared cart-to-request mapper is reused on a one-item list; if it yields no request,
        // nothing is sent.
        val request = listOf(item).toLineasVentaRequest().firstOrNull() ?: return
        agregarLinea(request)
    }

    private fun agregarLinea(request: LineaVentaRequest) {
        val st = _uiState.value
        // The flag is set from the snapshot taken above, and the sale id sent is the one in that
        // snapshot.
        _uiState.update { it.copy(isAgregandoLinea = true) }
        viewModelScope.launch {
            try {
                ventaRepository.agregarLinea(st.ventaId, request)
                // The flag is cleared before the reload, so another product can be added while the
                // lines refresh.
                _uiState.update { it.copy(isAgregandoLinea = false) }
                // El buscador queda abierto: el usuario puede agregar varios productos seguidos.
                recargar()
            } catch (e: CancellationException) {
                // Jerarquía lifecycle: dejar propagar.
                _uiState.update { it.copy(isAgregandoLinea = false) }
                throw e
            } catch (e: UnauthorizedException) {
                _uiState.update { it.copy(isAgregandoLinea = false) }
            } catch (e: BackendException) {
                _uiState.update { it.copy(isAgregandoLinea = false) }
                if (e.statusCode == 404) _events.emit(VentaBorradorEvent.VentaYaProcesada("Esta venta ya fue procesada"))
                else mostrarDialogError(e)
            }
        }
    }

    /** Inicia la confirmación de la venta si no hay guardado ni carga en curso. */
    fun iniciarConfirmacion() {
        // Unlike guardarEncabezado, this path does not check the client or due-date warnings
        // before saving.
        val st = _uiState.value
        // The current header is saved before confirming, even if it was not edited.
        // The confirmation opens only after the save succeeds.
        if (st.isSubmittingEncabezado || st.cargando) return
        // Shares isSubmittingEncabezado with guardarEncabezado, so a header save and a
        // confirmation cannot run at the same time.
        _uiState.update { it.copy(isSubmittingEncabezado = true) }
        viewModelScope.launch {
            try {
                ventaRepository.actualizarVenta(st.ventaId, st.toActualizarVentaRequest())
                // hayCambiosSinGuardar is not changed here, even though the header was just sent.
                _uiState.update { it.copy(isSubmittingEncabezado = false) }
                // The event carries the sale id from the snapshot taken when the call started.
                _events.emit(VentaBorradorEvent.IniciarConfirmacion(ventaId = st.ventaId))
            } catch (e: CancellationException) {
                _uiState.update { it.copy(isSubmittingEncabezado = false) }
                throw e
            } catch (e: UnauthorizedException) {
                _uiState.update { it.copy(isSubmittingEncabezado = false) }
            } catch (e: BackendException) {
                _uiState.update { it.copy(isSubmittingEncabezado = false) }
                if (e.statusCode == 404) _events.emit(VentaBorradorEvent.VentaYaProcesada("Esta venta ya fue procesada"))
                else mostrarDialogError(e)
            }
        }
    }

    // --- Descartar borrador ---
    fun abrirDialogDescartar() =
        _uiState.update { it.copy(mostrarDialogDescartar = true, motivoDescarte = "") }

    /** Cerrar el diálogo (cancelar o clic fuera). Bloqueado mientras el descarte está en curso. */
    fun cerrarDialogDescartar() {
        // While the discard request is running, closing the dialog is ignored so it stays open
        // until the result arrives.
        _uiState.update { if (it.isDescartando) it else it.copy(mostrarDialogDescartar = false, motivoDescarte = "") }
    }

    fun updateMotivoDescarte(m: String) = _uiState.update { it.copy(motivoDescarte = m) }

    /**
     * Descarta el borrador. En éxito navega a la lista vía el evento. Si vuelve un error
     * del backend, se muestra en un dialog modal.
     */
    fun confirmarDescarte() {
        val st = _uiState.value
        if (st.isDescartando) return
        _uiState.update { it.copy(isDescartando = true) }
        viewModelScope.launch {
            try {
                // The reason is trimmed, and a blank reason is sent as null.
                ventaRepository.descartarBorrador(st.ventaId, DescartarVentaRequest(st.motivoDescarte.trim().ifBlank { null }))
                _uiState.update { it.copy(isDescartando = false, mostrarDialogDescartar = false) }
                // Mensaje global sobre la vista (el evento cierra la vista de la venta).
                uiMessageBus?.emit(OverlayMessages.exitoOperacion("Borrador descartado"))
                // Success reuses the processed-sale event, so the screen leaves the sale the same
                // way it does when the sale was processed.
                _events.emit(VentaBorradorEvent.VentaYaProcesada("Borrador descartado"))
            } catch (e: CancellationException) {
                // Jerarquía lifecycle: dejar propagar.
                _uiState.update { it.copy(isDescartando = false) }
                throw e
            } catch (e: UnauthorizedException) {
                // An unauthorized error closes the dialog without any message from this class.
                _uiState.update { it.copy(isDescartando = false, mostrarDialogDescartar = false) }
            } catch (e: BackendException) {
                _uiState.update { it.copy(isDescartando = false, mostrarDialogDescartar = false) }
                // Here every backend error, including 404, goes to the error dialog instead of
                // being read as a processed sale.
                mostrarDialogError(e)
            }
        }
    }

    /** Carga la información de pago del cliente (crédito/abonos). */
    private fun cargarInfoCliente(clienteId: Long) {
        // Without a client repository no credit info is loaded and the loading flag is never set.
        val repo = clienteRepository ?: return
        _uiState.update { it.copy(cargandoClienteInfo = true) }
        infoClienteJob?.cancel()
        infoClienteJob = viewModelScope.launch {
            try {
                // The fifth argument is true when the adjustment type is "BLOQUEO"; the sixth is
                // true when credit is allowed but the limit is zero or less.
                val info = repo.pagoSelector(clienteId).let { r ->
                    ClienteInfoPagoUiModel(r.limiteCredito.centavos(), r.saldoPendiente.centavos(), r.saldoDisponible.centavos(), r.permiteCredito,
                        r.tipoAjusteCredito == "BLOQUEO", r.permiteCredito && r.limiteCredito.centavos() <= 0L, r.observacion) }
                _uiState.update {
                    // If the client changed while the request ran, the result is dropped and only
                    // the spinner stops.
                    if (it.clienteId != clienteId) it.copy(cargandoClienteInfo = false)
                    else it.copy(clienteInfoPago = info, cargandoClienteInfo = false)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any failure just stops the spinner; the credit info stays null after a client
                // change.
                _uiState.update { it.copy(cargandoClienteInfo = false) }
            }
        }
    }

    /** Completa la miniatura de cada línea desde el catálogo local. Fallo silencioso. */
    private suspend fun conImagenes(lineas: List<LineaBorradorUiModel>): List<LineaBorradorUiModel> {
        // Without a catalog, or when no line has a product id, the list is returned as it came.
        val repo = catalogo ?: return lineas
        val ids = lineas.mapNotNull { it.productoId }.distinct()
        if (ids.isEmpty()) return lineas
        // A failed lookup counts as no images, so the lines keep the imagenUrl they already had.
        val urls = runCatching { repo.obtenerUrlsThumb(ids) }.getOrDefault(emptyMap())
        return lineas.map { linea ->
            val url = linea.productoId?.let { urls[it] }
            if (url != null) linea.copy(imagenUrl = url) else linea
        }
    }

    // --- Mapping ---
    private fun mapearLineasPorCombo(lineas: List<VentaDetalleLineaResponse>): Map<String, List<Long>> =
        lineas.filter { !it.comboUid.isNullOrBlank() }
            .groupBy { it.comboUid!! }
            .mapValues { (_, ls) -> ls.map { it.id } }

    private fun toUiState(detalle: VentaDetalleResponse, ventaId: Long): VentaBorradorUiState {
        // An unknown or missing modalidadPago name is treated as CONTADO.
        val modalidad = ModalidadPago.entries.firstOrNull { it.name == detalle.modalidadPago } ?: ModalidadPago.CONTADO
        // Only the first suggested payment is used; any others are ignored.
        val sugerido = detalle.pagosSugeridos?.firstOrNull()
        // Credit modes map directly; for CONTADO the first payment decides, e.g. TARJETA gives
        // TARJETA, and EFECTIVO or none gives CONTADO.
        val metodoPago = when (modalidad) {
            ModalidadPago.CREDITO -> MetodoPago.CREDITO
            ModalidadPago.ABONADO -> MetodoPago.ABONADO
            ModalidadPago.CONTADO -> when (sugerido?.tipoPago) {
                TipoPagoVenta.TARJETA -> MetodoPago.TARJETA
                TipoPagoVenta.TRANSFERENCIA -> MetodoPago.TRANSFERENCIA
                else -> MetodoPago.CONTADO
            }
        }
        return VentaBorradorUiState(
            ventaId = ventaId,
            cargando = false,
            numeroVenta = detalle.numeroDocumento ?: ("#" + detalle.numeroInterno),
            vendedorNombre = detalle.creadoPorNombre.orEmpty(),
            tipoVenta = TipoVenta.from(detalle.tipoVenta) ?: TipoVenta.DIRECTA,
            subtotal = detalle.subtotal.bd(),
            totalDescuento = detalle.totalDescuento.bd(),
            totalImpuesto = detalle.totalImpuesto.bd(),
            total = detalle.total.bd(),
            clienteId = detalle.clienteId,
            clienteNombre = detalle.nombreCliente ?: "Consumidor Final",
            clienteNit = detalle.clienteNit,
            clienteCui = detalle.clienteCui,
            clienteTipoCliente = detalle.clienteTipoCliente,
            clienteSegmento = detalle.clienteNombreSegmento,
            tipoPagoSeleccionado = metodoPago,
            fechaVencimiento = detalle.fechaVencimiento?.take(10).orEmpty(),
            nombreReferencia = detalle.nombreReferencia.orEmpty(),
            direccionEntrega = detalle.direccionEntrega.orEmpty(),
            observacion = detalle.observacion.orEmpty(),
            comentario = detalle.comentario.orEmpty(),
            efectivoTentativo = sugerido?.takeIf { it.tipoPago == TipoPagoVenta.EFECTIVO }?.montoRecibido?.bd(),
            lineas = colapsarCombos(detalle.lineas),
        )
    }

    /**
     * Colapsa las líneas de un combo (mismo [VentaDetalleLineaResponse.comboUid]) a una sola
     * LineaBorradorUiModel con sus componentes en [LineaBorradorUiModel.subLineas]. Líneas sin
     * comboUid pasan tal cual. Preserva el orden.
     */
    private fun colapsarCombos(lineas: List<VentaDetalleLineaResponse>): List<LineaBorradorUiModel> {
        // Holds the components of each combo, keyed by comboUid, in the order they are first seen.
        val grupos = LinkedHashMap<String, MutableList<VentaDetalleLineaResponse>>()
        // Mixes plain lines and comboUid strings, so each combo keeps the position of its first
        // component.
        val orden = ArrayList<Any>()
        // Lines are sorted by orden first; a null orden sorts before any number.
        for (linea in lineas.sortedBy { it.orden }) {
            val uid = linea.comboUid
            if (uid.isNullOrBlank()) {
                orden.add(linea)
            } else {
                // The uid enters the order list only when its group is created. For lines A (combo
                // X), B (no combo) and C (combo X), the order is [X, B], and X holds A and C.
                grupos.getOrPut(uid) {
                    orden.add(uid)
                    mutableListOf()
                }.add(linea)
            }
        }
        return orden.map { entrada ->
            when (entrada) {
                is VentaDetalleLineaResponse -> entrada.toLineaUi()
                else -> {
                    // Anything in the order list that is not a line was added as a uid string.
                    val uid = entrada as String
                    val comps = grupos.getValue(uid)
                    // The first component supplies the row's id, name, combo quantity and
                    // position.
                    val primera = comps.first()
                    // A combo of type ABIERTO, in any letter case, is shown as a surtido with its
                    // components listed.
                    val esSurtido = primera.comboTipo.equals("ABIERTO", ignoreCase = true)
                    // The row's subtotal is the sum of its components, e.g. 10 and 15.50 give
                    // 25.50.
                    val total = comps.fold(BigDecimal.ZERO) { acc, p -> acc + p.subtotal.bd() }
                    LineaBorradorUiModel(
                        id = primera.id,
                        productoId = null,
                        nombreProducto = primera.comboNombre ?: primera.nombreProducto,
                        presentacionNombre = null,
                        unidadMedida = null,
                        // Número de combos/surtidos (cantidad del combo).
                        cantidad = primera.comboCantidad?.bd() ?: BigDecimal.ONE,
                        cantidadPresentacion = null,
                        precioUnitario = BigDecimal.ZERO,
                        descuento = BigDecimal.ZERO,
                        subtotal = total,
                        comentario = null,
                        orden = primera.orden ?: 0,
                        comboUid = uid,
                        esSurtido = esSurtido,
                        cantidadCombo = primera.comboCantidad?.bd() ?: BigDecimal.ONE,
                        // Para un surtido, listamos sus componentes ("cantidad presentación producto").
                        desglose = if (esSurtido) {
                            // Each component becomes "quantity unit name"; the presentation
                            // quantity is preferred, so a cantidadPresentacion of 2.000 with
                            // presentation "Caja" gives "2 Caja ...".
                            comps.map { p ->
                                val cant = p.cantidadPresentacion ?: p.cantidad
                                // A missing presentation name falls back to the unit abbreviation,
                                // and a null part is dropped instead of printed.
                                listOfNotNull(
                                    cant.bd().stripTrailingZeros().toPlainString(),
                                    p.presentacionNombre ?: p.unidadMedidaAbreviatura,
                                    p.nombreProducto,
                                ).joinToString(" ")
                            }
                        } else {
                            // Fixed combos list no components.
                            emptyList()
                        },
                    )
                }
            }
        }
    }

    /**
     * A missing discount becomes zero and a missing orden becomes 0.
     */
    private fun VentaDetalleLineaResponse.toLineaUi() = LineaBorradorUiModel(
        id = id,
        productoId = productoId,
        nombreProducto = nombreProducto,
        presentacionNombre = presentacionNombre,
        unidadMedida = unidadMedidaAbreviatura,
        cantidad = cantidad.bd(),
        cantidadPresentacion = cantidadPresentacion?.bd(),
        precioUnitario = precioUnitario.bd(),
        descuento = descuento?.bd() ?: BigDecimal.ZERO,
        subtotal = subtotal.bd(),
        comentario = comentario,
        orden = orden ?: 0,
        factorConversion = factorConversion?.bd(),
    )

    private fun VentaBorradorUiState.toActualizarVentaRequest(): ActualizarVentaRequest {
        // Reenviar el pago según el método elegido: el total de la venta por tipo de pago.
        // ABONADO/CREDITO no llevan pagos.
        val totalD = Decimal(total.toPlainString())
        val reenviar: List<PagoVentaItemRequest> = when (tipoPagoSeleccionado) {
            // For example, with a total of 125.50, TARJETA sends one TARJETA payment of 125.50.
            MetodoPago.CONTADO -> listOf(PagoVentaItemRequest(TipoPagoVenta.EFECTIVO, totalD))
            MetodoPago.TARJETA -> listOf(PagoVentaItemRequest(TipoPagoVenta.TARJETA, totalD))
            MetodoPago.TRANSFERENCIA -> listOf(PagoVentaItemRequest(TipoPagoVenta.TRANSFERENCIA, totalD))
            MetodoPago.ABONADO, MetodoPago.CREDITO -> emptyList()
        }
        // Blank texts are sent as null; the address goes only when mostrarDireccion holds, and the
        // due date only when requiereFechaVencimiento holds.
        return ActualizarVentaRequest(
            clienteId = clienteId,
            tipoVenta = tipoVenta,
            modalidadPago = modalidadPago.name,
            pagosSugeridos = reenviar.ifEmpty { null },
            nombreReferencia = nombreReferencia.ifBlank { null },
            direccionEntrega = if (mostrarDireccion) direccionEntrega.ifBlank { null } else null,
            observacion = observacion.ifBlank { null },
            comentario = comentario.ifBlank { null },
            fechaVencimiento = if (requiereFechaVencimiento) fechaVencimiento.ifBlank { null } else null,
        )
    }

    /**
     * Converts a local catalog product using the session's current inventory level.
     */
    fun productoUi(producto: ProductoConPresentacionesLocal): ProductoUiModel =
        producto.toUiModel(getNivelInventario())

    private companion object {
        // Number passed to the catalog search as its page argument.
        const val PAGINA_BUSCADOR = 60
    }
}
