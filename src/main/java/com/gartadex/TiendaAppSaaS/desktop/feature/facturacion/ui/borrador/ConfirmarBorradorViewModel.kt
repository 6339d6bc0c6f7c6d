package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.FaltanteDetalle
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.faltanteDetalleDe
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LineaStockVenta
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.ValidadorStockVenta
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Convierte el `Decimal` a `BigDecimal` a partir de su representación textual exacta.
 */
internal fun Decimal.bd(): BigDecimal = BigDecimal(this.toString())

/** Re-cuantiza el resultado a 2 decimales (HALF_UP) y lo vuelve a `Decimal` plano. */
internal fun BigDecimal.dec(): Decimal =
    Decimal(setScale(2, RoundingMode.HALF_UP).toPlainString())

/**
 * ViewModel de Confirmar Borrador. Carga una venta borrador (`obtenerVenta`) y
 * la confirma (`confirmarVenta`).
 *
 * - Venta a crédito: no se envían pagos.
 * - Resto: se envía un único pago con el tipo de pago, el monto a cobrar, el
 *   monto recibido (solo en EFECTIVO) y la referencia.
 *
 * La observación, el comentario y el nombre de referencia se pre-llenan desde
 * el detalle de la venta y se envían al confirmar.
 *
 * La confirmación valida el stock antes de cobrar/cerrar: si algún producto
 * que controla stock no alcanza, la venta queda abierta y se muestra la lista
 * de faltantes ([ConfirmarBorradorUiState.faltantesStock]).
 */
class ConfirmarBorradorViewModel(
    private val ventaRepository: VentaRemoteRepository,
    private val ventaLocalRepository: VentaLocalRepository,
    private val sessionManager: SessionManager,
    private val validadorStockVenta: ValidadorStockVenta? = null,
    private val catalogo: ProductoSyncRepositoryImpl? = null,
    private val impresora: ImpresoraTickets? = null,
    private val compartirDocumentos: CompartirDocumentosVenta? = null,
) : BaseViewModel() {
    internal val _uiState = MutableStateFlow(ConfirmarBorradorUiState())

    val uiState: StateFlow<ConfirmarBorradorUiState> = _uiState.asStateFlow()

    /**
     * With replay 0, an event emitted while nobody collects is dropped. The buffer only keeps emit
     * from suspending on a slow collector.
     */
    internal val _events = MutableSharedFlow<ConfirmarBorradorEvent>(extraBufferCapacity = 4)

    val events: SharedFlow<ConfirmarBorradorEvent> = _events.asSharedFlow()

    private var cargaJob: Job? = null

    /** La impresora de tickets térmicos (null = no enlazada). */
    val puedeImprimir: Boolean get() = impresora != null

    /** El servicio de compartir comprobante (null = no enlazado). */
    val puedeCompartir: Boolean get() = compartirDocumentos != null

    /** Guarda anti doble-impresión mientras un trabajo de impresión corre. */
    internal var imprimiendo: Boolean = false

    fun cargar(ventaId: Long) {
        // Cancelling the previous load keeps a slower, older response from overwriting the state
        // of the newer sale.
        cargaJob?.cancel()
        // Replaces the whole state, so fields left over from a previous sale are dropped before
        // the new one loads.
        _uiState.value = ConfirmarBorradorUiState(cargando = true, ventaId = ventaId)
        cargaJob = viewModelScope.launch {
            try {
                val detalle = ventaRepository.obtenerVenta(ventaId)
                _uiState.value = detalle.toUiState(ventaId)
            } catch (ex: CancellationException) {
                // Una recarga más reciente canceló esta descarga en vuelo.
                throw ex
            } catch (_: UnauthorizedException) {
                _uiState.update { it.copy(cargando = false) }
            } catch (ex: BackendException) {
                _uiState.update { it.copy(cargando = false) }
                // A 404 means the sale is no longer an open draft. It is reported as an event, not
                // as an error dialog.
                if (ex.statusCode == 404) {
                    _events.emit(ConfirmarBorradorEvent.VentaYaProcesada("Esta venta ya fue procesada"))
                } else {
                    mostrarDialogError(ex)
                }
            }
        }
    }

    // ── Cambios de campo ─────────────────────────────────────────────────────
    fun updateTipoPago(tipo: TipoPagoVenta) {
        // Switching payment type clears the reference, so a reference typed for one method is
        // never sent with another.
        _uiState.update { it.copy(tipoPago = tipo, referencia = "", errorPago = null) }
    }

    fun updateMontoCobrar(cents: Long?) {
        _uiState.update { it.copy(montoCobrarCents = cents, errorPago = null) }
    }

    fun updateMontoRecibido(cents: Long?) {
        _uiState.update { it.copy(montoRecibidoCents = cents, errorPago = null) }
    }

    fun updateReferencia(valor: String) {
        _uiState.update { it.copy(referencia = valor, errorPago = null) }
    }

    /** Bloquea la venta si no hay turno abierto; true si se puede seguir. */
    private fun exigirTurno(aperturaCajaId: Long?): Boolean {
        // Also clears the confirming flag, so a call that had already set it does not leave the
        // screen busy.
        if (aperturaCajaId == null) {
            _uiState.update {
                it.copy(isConfirmando = false, errorPago = "Abre turno de caja para cobrar esta venta.")
            }
            return false
        }
        return true
    }

    fun intentarConfirmar(aperturaCajaId: Long?) {
        val st = _uiState.value
        // Requires both no confirmation in progress and `puedeConfirmar`.
        if (st.isConfirmando || !st.puedeConfirmar) return
        // Una venta no puede registrarse sin turno abierto.
        if (!exigirTurno(aperturaCajaId)) return
        // Referencia solo si la venta no es a crédito y el tipo de pago no es efectivo.
        val necesitaReferencia = if (st.esCredito) {
            false
        } else {
            st.tipoPago != TipoPagoVenta.EFECTIVO
        }
        // A whitespace-only reference counts as missing and opens the reference dialog instead of
        // confirming.
        if (necesitaReferencia && st.referencia.isBlank()) {
            _uiState.update { it.copy(mostrarDialogReferencia = true) }
            return
        }
        confirmar(aperturaCajaId)
    }

    fun cerrarDialogReferencia() {
        _uiState.update { it.copy(mostrarDialogReferencia = false) }
    }

    fun confirmar(aperturaCajaId: Long?) {
        val st = _uiState.value
        // Unlike `intentarConfirmar`, this skips the `puedeConfirmar` and reference checks. It
        // only guards against a second run while one is in flight or stock is being validated.
        if (st.isConfirmando || st.validandoStock) return // guarda anti doble-tap

        // Una venta no puede registrarse sin turno abierto.
        if (!exigirTurno(aperturaCajaId)) return

        _uiState.update {
            it.copy(isConfirmando = true, errorPago = null, errorConfirmar = false, mostrarDialogReferencia = false)
        }

        // Una referencia en blanco se envía como null.
        val referenciaFinal = st.referencia.takeIf { it.isNotBlank() }

        // A credit sale sends null, not an empty list, so no payment is recorded at this step.
        val pagos: List<PagoVentaItemRequest>? = if (st.esCredito) {
            null // crédito → no se cobra en este paso
        } else {
            listOf(
                PagoVentaItemRequest(
                    tipoPago = st.tipoPago,
                    monto = st.montoCobrarNum.dec(),
                    montoRecibido = if (st.tipoPago == TipoPagoVenta.EFECTIVO)
                        st.montoRecibidoNum.dec() else null,
                    referencia = referenciaFinal,
                ),
            )
        }

        viewModelScope.launch {
            try {
                // Validar stock ANTES de cobrar/cerrar. Si algún producto que
                // controla stock no alcanza, NO llamar a `confirmarVenta` (la venta
                // queda abierta) y mostrar el listado de faltantes.
                _uiState.update { it.copy(validandoStock = true) }
                // The state snapshot `st` was taken before the confirming flag was set. Lines,
                // amounts, reference and notes all come from it, so edits made while this runs are
                // not sent.
                val faltantes = validarStock(st.lineas)
                _uiState.update { it.copy(validandoStock = false) }
                // A null or empty result lets the sale through. Any shortage returns before
                // `confirmarVenta`, leaving the sale open on the server with the shortage list
                // shown.
                if (!faltantes.isNullOrEmpty()) {
                    _uiState.update {
                        it.copy(isConfirmando = false, stockFaltantes = faltantes)
                    }
                    return@launch
                }

                // Sin faltantes: se limpia el listado.
                _uiState.update { it.copy(stockFaltantes = emptyList()) }

                val resultado = ventaRepository.confirmarVenta(
                    st.ventaId,
                    ConfirmarVentaRequest(
                        aperturaCajaId = aperturaCajaId,
                        pagos = pagos,
                        observacion = st.observacion.takeIf { it.isNotBlank() },
                        comentario = st.comentario.takeIf { it.isNotBlank() },
                        nombreReferencia = st.nombreReferencia.takeIf { it.isNotBlank() },
                        abonoAEntregaPedido = false,
                    ),
                )

                // Registra el despacho en la base local; un fallo solo se anota en el log.
                runCatching {
                    // Without a logged-in user id the local record is skipped silently, with no
                    // log entry.
                    val usuarioId = sessionManager.userInfo.value?.usuarioEmpresaId ?: return@runCatching
                    ventaLocalRepository.registrarDespachoLocal(
                        st.ventaId,
                        aperturaCajaId,
                        usuarioId,
                        st.bodegaId,
                        st.tipoVentaNombre,
                        st.clienteId,
                        st.clienteNombre,
                        st.total,
                    )
                }.onFailure { log.warning("registrarDespachoLocal: ${it.message}") }

                // Pago con efectivo → ticket térmico en segundo plano, solo si la
                // impresora está enlazada.
                if (st.entraEfectivo) {
                    // Printing runs in its own coroutine, so the result popup below does not wait
                    // for the printer.
                    impresora?.let { imp ->
                        viewModelScope.launch { abrirCajon(imp, aperturaCajaId) }
                    }
                }
                // Beep de éxito si hay una impresora enlazada.
                impresora?.sonar(true)

                // The result is built from the snapshot `st`, not the current state, so it matches
                // what was actually sent.
                _uiState.update {
                    it.copy(
                        isConfirmando = false,
                        // La venta ya se cerró: se muestra el resultado.
                        resultado = construirResultado(st, resultado),
                        ventaConfirmada = resultado,
                    )
                }
            } catch (ex: CancellationException) {
                // Clears both busy flags before rethrowing, so a cancelled confirmation never
                // leaves the screen stuck. The rethrow keeps cancellation propagating.
                _uiState.update { it.copy(isConfirmando = false, validandoStock = false) }
                throw ex
            } catch (_: UnauthorizedException) {
                // Unauthorized only clears the busy flags; no dialog or event is raised here.
                _uiState.update { it.copy(isConfirmando = false, validandoStock = false) }
            } catch (ex: BackendException) {
                _uiState.update {
                    it.copy(
                        isConfirmando = false,
                        validandoStock = false,
                        errorConfirmar = ex.statusCode != 404,
                    )
                }
                if (ex.statusCode == 404) {
                    _events.emit(ConfirmarBorradorEvent.VentaYaProcesada("Esta venta ya fue procesada"))
                } else {
                    mostrarDialogError(ex)
                }
            }
        }
    }

    /**
     * Valida el stock de todas las líneas. Devuelve la lista de faltantes; si el
     * validador no está enlazado, no valida nada (no bloquea la confirmación).
     */
    private suspend fun validarStock(lineas: List<VentaDetalleLineaResponse>): List<FaltanteDetalle>? {
        // Without a validator the result is empty, so confirmation is never blocked on stock.
        val validador = validadorStockVenta ?: return emptyList()
        // Flag de control de stock por producto (una llamada al catálogo por id).
        val controlaPorProducto = lineas.map { it.productoId }.distinct().associateWith { id ->
            runCatching { catalogo?.obtenerProductoConPresentaciones(id)?.producto?.controlaStock }
                .getOrNull() ?: true
        }
        val lineasValidacion = lineas.map { l ->
            LineaStockVenta(
                productoId = l.productoId,
                cantidadBase = l.cantidad,
                nombre = l.nombreProducto,
                controlaStock = controlaPorProducto[l.productoId] ?: true,
                factorConversion = l.factorConversion,
                presentacionNombre = l.presentacionNombre,
                unidadAbreviatura = l.unidadMedidaAbreviatura,
                cantidadPresentacion = l.cantidadPresentacion,
            )
        }
        val faltantes = validador.validar(lineasValidacion)
        // A null from the validator stays null instead of becoming an empty list; the caller
        // treats both the same.
        return faltantes?.map { faltanteDetalleDe(it) }
    }

    /** Construye el resultado mostrado en el popup (datos de respaldo si falta algo). */
    private fun construirResultado(
        st: ConfirmarBorradorUiState,
        resultado: VentaDetalleResponse,
    ): ResultadoConfirmacion {
        val entraEfectivo = st.entraEfectivo
        // Any payment type other than EFECTIVO or TARJETA is shown as "Transferencia".
        val metodoLegible = when {
            st.esCredito -> "Crédito"
            st.tipoPago == TipoPagoVenta.EFECTIVO -> "Contado"
            st.tipoPago == TipoPagoVenta.TARJETA -> "Tarjeta"
            else -> "Transferencia"
        }
        return ResultadoConfirmacion(
            numeroVenta = resultado.numeroDocumento ?: st.numeroVenta,
            clienteNombre = st.clienteNombre,
            metodo = metodoLegible,
            total = st.total,
            recibido = st.montoRecibidoNum.takeIf { entraEfectivo },
            cambio = st.cambio.takeIf { entraEfectivo },
        )
    }

    /**
     * Imprime el ticket de la venta confirmada en la impresora térmica. No hace
     * nada si no hay impresora, venta confirmada o si ya hay una impresión en curso.
     */
    fun imprimir() {
        val imp = impresora ?: return
        val resultado = _uiState.value.ventaConfirmada ?: return
        // The flag is set before the coroutine starts, so a second tap arriving before it runs is
        // rejected.
        if (imprimiendo) return // guarda anti doble-impresión
        imprimiendo = true
        _uiState.update { it.copy(impresion = EstadoImpresion.Imprimiendo) }
        viewModelScope.launch { imprimirDocumento(imp, resultado) }
    }

    /** Vuelve el estado de impresión a Idle si no hay una impresión en curso. */
    fun resetearImpresion() {
        // While a print job is running, its state cannot be reset, so its progress and outcome
        // stay visible.
        if (_uiState.value.impresion !is EstadoImpresion.Imprimiendo) {
            _uiState.update { it.copy(impresion = EstadoImpresion.Idle) }
        }
    }

    // ── Compartir comprobante ─────────────────────────────────────────────────
    /**
     * Genera el comprobante de la venta confirmada para compartirlo. No hace nada
     * si no hay servicio, venta confirmada o si ya se está generando.
     */
    fun compartir() {
        val servicio = compartirDocumentos ?: return
        val resultado = _uiState.value.ventaConfirmada ?: return
        // The state flag is set synchronously below, so a repeated tap returns here before a
        // second job launches.
        if (_uiState.value.generandoCompartir) return // guarda anti doble-tap
        // Clears every previous outcome and notice, so an old result cannot show next to the new
        // one.
        _uiState.update {
            it.copy(
                generandoCompartir = true,
                compartir = null,
                errorCompartir = null,
                avisoCompartir = null,
                avisoEnviado = null,
            )
        }
        viewModelScope.launch { preparar(servicio, resultado) }
    }

    fun cerrarCompartir() = _uiState.update { it.copy(compartir = null, avisoCompartir = null) }

    fun cerrarErrorCompartir() = _uiState.update { it.copy(errorCompartir = null) }

    fun cerrarAvisoCompartir() = _uiState.update { it.copy(avisoCompartir = null) }

    /** Cierra el aviso de archivo copiado. */
    fun cerrarAvisoEnviado() = _uiState.update { it.copy(avisoEnviado = null) }

    /** Recuerda el formato elegido para la próxima vez. */
    fun recordarFormatoCompartir(formato: FormatoCompartir) {
        compartirDocumentos?.recordarFormato(formato)
    }

    /** Copia el archivo al portapapeles. */
    fun copiarArchivoCompartir(archivo: ArchivoCompartible): Boolean =
        compartirDocumentos?.copiarAlPortapapeles(archivo) ?: false

    /** Abre el archivo generado; si falla, estampa un aviso. */
    fun abrirArchivoCompartir(archivo: ArchivoCompartible) {
        // `!= true` also treats an unbound service (null) as a failure, so the notice appears in
        // that case too.
        if (compartirDocumentos?.abrir(archivo) != true) {
            _uiState.update { it.copy(avisoCompartir = false to "No se pudo abrir el archivo") }
        }
    }

    /** Muestra el archivo en su carpeta; si falla, estampa un aviso. */
    fun mostrarArchivoCompartir(archivo: ArchivoCompartible) {
        // Same rule: a null result from an unbound service shows the folder notice.
        if (compartirDocumentos?.mostrarEnCarpeta(archivo) != true) {
            _uiState.update { it.copy(avisoCompartir = false to "No se pudo abrir la carpeta") }
        }
    }

    /** Guarda el archivo del comprobante. */
    fun guardarArchivoCompartir(archivo: ArchivoCompartible) {
        val servicio = compartirDocumentos ?: return
        viewModelScope.launch { guardarArchivo(servicio, archivo) }
    }

    /**
     * La pantalla copió el archivo generado al portapapeles; aquí solo se estampa
     * el aviso.
     */
    fun avisarArchivoCopiado(mensaje: String) {
        _uiState.update { it.copy(compartir = null, avisoCompartir = null, avisoEnviado = mensaje) }
    }

    // ─── Limpieza ────────────────────────────────────────────────────────────
    fun limpiar() {
        cargaJob?.cancel()
        // Resets to a fresh state, explicitly not loading, which drops the sale id and any
        // confirmed sale.
        _uiState.update { ConfirmarBorradorUiState(cargando = false) }
    }

    // ─── Mapeo detalle → estado ──────────────────────────────────────────────
    private fun VentaDetalleResponse.toUiState(ventaId: Long): ConfirmarBorradorUiState {
        // An unknown or null modality name falls back to CONTADO instead of failing the load.
        val modalidad = ModalidadPago.entries.firstOrNull { it.name == this.modalidadPago }
            ?: ModalidadPago.CONTADO

        // El backend sugiere los pagos según la modalidad. Para ABONADO
        // el primer item trae el monto sugerido del abono inicial.
        val sugerido = pagosSugeridos?.firstOrNull()
        val totalBd = total.bd()
        // Only ABONADO uses the suggested amount, and it falls back to the full total when that
        // amount is null. Every other mode charges the total.
        val montoSugerido = if (modalidad == ModalidadPago.ABONADO && sugerido != null) {
            sugerido.monto?.bd() ?: totalBd
        } else {
            totalBd
        }

        return ConfirmarBorradorUiState(
            cargando = false,
            ventaId = ventaId,
            numeroVenta = numeroDocumento ?: "#$numeroInterno",
            clienteNombre = nombreCliente ?: "Consumidor Final",
            modalidadPago = modalidad,
            total = totalBd,
            lineas = lineas,
            bodegaId = bodegaId ?: 0L,
            // Sin tipo de venta se usa la etiqueta genérica.
            tipoVentaNombre = tipoVenta.ifBlank { "DIRECTA" },
            clienteId = clienteId,
            // Pre-llena desde el detalle de la venta; el usuario puede editarlo.
            observacion = observacion ?: "",
            comentario = comentario ?: "",
            nombreReferencia = nombreReferencia ?: "",
            tipoPago = sugerido?.tipoPago ?: TipoPagoVenta.EFECTIVO,
            montoCobrarCents = montoSugerido.movePointRight(2).toLong(),
            // Recibido sugerido solo si el pago sugerido es en efectivo.
            montoRecibidoCents = sugerido?.takeIf { it.tipoPago == TipoPagoVenta.EFECTIVO }
                ?.montoRecibido?.bd()?.movePointRight(2)?.toLong(),
        )
    }

    private companion object {
        val log: Logger = Logger.getLogger("ConfirmarBorrador")
    }
}
