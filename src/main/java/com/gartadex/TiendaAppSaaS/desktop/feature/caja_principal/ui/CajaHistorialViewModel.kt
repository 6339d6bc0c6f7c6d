/*
 * Drives the history panel of the cash register for one cash opening. It merges three sources into
 * a single CajaHistorialUiState: a live flow of sales confirmed locally for the opening, a live
 * flow of local sales outside the current shift, and server sales fetched page by page. cargar is
 * the entry point. It cancels the earlier loading jobs, adopts pending sales into the shift,
 * starts the observers, queues the batch sync and pages the server. Selecting a document loads its
 * lines from local storage or from the server, depending on its state, and printing and sharing
 * only accept that server detail. An optional live stream asks for server refreshes and reconnects
 * with growing waits; the job handles and flags it uses are plain fields shared by these methods.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.MotivoLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoPagoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.UmbralVentasLocales
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaLoteSyncManager
import com.gartadex.TiendaAppSaaS.feature.empresa.domain.EmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.CancellationException
import java.util.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The printer, the sharing service and the company repository are optional. When one is null, the
 * matching feature turns into a no-op. When cajaEnVivo is null, the live stream never connects.
 */
class CajaHistorialViewModel(
    private val ventaLocalRepository: VentaLocalRepository,
    private val ventaRemoteRepository: VentaRemoteRepository,
    private val ventaLoteSyncManager: VentaLoteSyncManager,
    private val umbral: UmbralVentasLocales,
    private val sessionManager: SessionManager,
    private val cajaEnVivo: CajaEnVivo?,
    private val impresora: ImpresoraTickets? = null,
    private val compartirDocumentos: CompartirDocumentosVenta? = null,
    private val empresaRepository: EmpresaRepository? = null,
) : BaseViewModel() {

    /**
     * The initial time zone comes from the session. It falls back to America/Guatemala when there
     * is no user info or no zone, and parseFechaMs uses the same fallback.
     */
    private val _uiState = MutableStateFlow(CajaHistorialUiState(zonaHoraria = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"))
    val uiState: StateFlow<CajaHistorialUiState> = _uiState.asStateFlow()

    /** Emite el uuid de la venta revertida para que el diálogo padre abra el editor sobre ella. */
    private val _eventoEditarVenta = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * revertirParaEditar emits here only after the local revert has finished, so a collector can
     * open the editor on an already reverted sale.
     */
    val eventoEditarVenta: SharedFlow<String> = _eventoEditarVenta.asSharedFlow()

    /**
     * This is the opening whose lists are loaded, or null before the first load or while no cash
     * is open. cargar compares against it to skip reloads, and refrescarNube and adoptarEnTurno
     * need it to be non-null.
     */
    private var aperturaId: Long? = null
    private var localJob: Job? = null
    private var huerfanasJob: Job? = null
    private var nubeJob: Job? = null
    /**
     * cargar resets this on every change of opening, so the automatic switch to the NUBE filter
     * happens at most once per opening.
     */
    private var saltoFiltroRealizado = false

    private var sseJob: Job? = null
    /**
     * sseActivo records whether the stream is wanted. sseIntentos counts consecutive reconnects
     * and goes back to 0 on each received event or on activation. refrescoSseJob holds the latest
     * refresh that an event triggered.
     */
    private var sseActivo = false
    private var sseIntentos = 0
    private var refrescoSseJob: Job? = null

    /** Detalle (líneas + pagos) del documento seleccionado; se cancela al cambiar de venta. */
    private var detalleJob: Job? = null

    /** Un solo proceso de impresión a la vez. */
    private var imprimiendo = false

    /** El perfil de la empresa se pide una sola vez; si falla se vuelve a intentar en la siguiente carga. */
    private var empresaCargada = false

    /**
     * Two collectors live as long as viewModelScope: sync progress and the retention threshold
     * with its count.
     */
    init {
        viewModelScope.launch {
            ventaLoteSyncManager.observarProgreso().collect { p ->
                _uiState.update {
                    // A progress value with total 0, or a null one, hides the progress bar.
                    // transfiriendoLote is true whenever a progress exists and is not waiting,
                    // even when its total is 0.
                    it.copy(
                        progresoSync = if ((p?.total ?: 0) > 0) p else null,
                        transfiriendoLote = p != null && !p.enEspera,
                    )
                }
            }
        }
        viewModelScope.launch {
            observarUmbral()
        }
    }

    /**
     * Without a session this is 0. The value is read again on each access, so it follows session
     * changes. The same goes for nombreSesion, where a missing last name leaves just the trimmed
     * first name and two missing names give null.
     */
    private val usuarioEmpresaId: Long get() = sessionManager.userInfo.value?.usuarioEmpresaId ?: 0L

    /** Nombre completo del usuario de la sesión, o null si está vacío. */
    private val nombreSesion: String?
        get() = sessionManager.userInfo.value?.let { "${it.userName ?: ""} ${it.userLastName ?: ""}".trim() }
            ?.ifBlank { null }

    /**
     * Publica el umbral de ventas locales (el del servidor o, si falla, el vigente) y
     * luego sigue el conteo de ventas retenidas en local.
     */
    private suspend fun observarUmbral() {
        // Any failure of refrescar other than cancellation falls back to the current threshold.
        // Cancellation is rethrown so the collector stops with the scope.
        val umbralLocal = runCatching { umbral.refrescar() }.getOrElse {
            if (it is CancellationException) throw it
            umbral.actual()
        }
        _uiState.update { it.copy(umbralRetencion = umbralLocal) }
        // runCatching only covers obtaining the flow. If that throws, retenidasLocal is never
        // updated; the collect itself runs outside it.
        runCatching { ventaLocalRepository.contarRetenidasLocalFlow(usuarioEmpresaId) }
            .getOrNull()
            ?.collect { retenidas ->
                _uiState.update { it.copy(retenidasLocal = retenidas) }
            }
    }

    // ─── Carga por apertura ───────────────────────────────────────────────────

    fun cargar(aperturaVigente: Long?, esCajaDelDispositivo: Boolean) {
        // This is updated on every call, even when the opening does not change.
        _uiState.update { it.copy(esCajaDelDispositivo = esCajaDelDispositivo) }

        // El perfil de la empresa (encabezado del ticket) no depende de la apertura.
        if (!empresaCargada) {
            // The flag is set before launching, so repeated cargar calls start only one profile
            // request. cargarEmpresaInfo clears it on failure so that the next cargar tries again.
            empresaCargada = true
            viewModelScope.launch { cargarEmpresaInfo() }
        }

        // The same non-null opening returns early. For example, cargar(7) followed by cargar(7)
        // reloads nothing, but null never matches here, so each call with null clears the lists
        // again.
        if (aperturaVigente != null && aperturaVigente == aperturaId) return

        // The previous value is captured before it is overwritten, so turnoCerrado is true only
        // when an opening was loaded and has now gone.
        val aperturaAnterior = aperturaId
        aperturaId = aperturaVigente
        saltoFiltroRealizado = false
        // huerfanasJob is not cancelled here, because observarHuerfanas replaces it itself in both
        // branches.
        localJob?.cancel()
        nubeJob?.cancel()

        // Sin caja abierta: se vacían las listas y sólo se observan las ventas de otros turnos.
        if (aperturaVigente == null) {
            // With no opening, everything that belongs to a shift is emptied and the filter goes
            // back to LOCAL. SIN_TURNO_VIGENTE is then passed in place of an opening id to watch
            // the out-of-shift sales.
            _uiState.update {
                it.copy(
                    todos = emptyList(),
                    ventasNube = emptyList(),
                    filtro = FiltroHistorial.LOCAL,
                    ventaSeleccionada = null,
                    lineasDetalle = emptyList(),
                    sinApertura = true,
                    turnoCerrado = aperturaAnterior != null,
                    isLoading = false,
                    isLoadingNube = false,
                    errorNube = false,
                    totalNubeServidor = null,
                )
            }
            observarHuerfanas(SIN_TURNO_VIGENTE)
            return
        }

        _uiState.update {
            it.copy(
                ventasNube = emptyList(),
                filtro = FiltroHistorial.LOCAL,
                ventaSeleccionada = null,
                sinApertura = false,
                turnoCerrado = false,
                isLoading = true,
                totalNubeServidor = null,
            )
        }
        // Inside this job, adoption runs first and its non-cancellation failures are ignored.
        // ensureActive then stops the job if the opening changed during adoption. The local
        // observer is a child, so cancelling localJob stops it. observarHuerfanas and
        // cargarVentasNube launch their own jobs in viewModelScope, so they outlive this one.
        localJob = viewModelScope.launch(Dispatchers.IO) {
            // Se adoptan los pendientes al turno vigente antes de observar las listas.
            runCatching { ventaLoteSyncManager.adoptarPendientesEnTurno(usuarioEmpresaId, aperturaVigente) }
                .onFailure { if (it is CancellationException) throw it }
            ensureActive()
            launch { observarVentasLocales(aperturaVigente) }
            observarHuerfanas(aperturaVigente)
            // The batch sync is queued only after the pending sales were adopted into this
            // opening.
            ventaLoteSyncManager.encolar()
            cargarVentasNube(aperturaVigente)
        }
    }

    private suspend fun observarVentasLocales(apertura: Long) {
        ventaLocalRepository.getConfirmadasDeTurnoFlow(usuarioEmpresaId, apertura).collect { lista ->
            _uiState.update {
                it.copy(
                    todos = lista.map { v -> v.toDocumentoVenta() },
                    isLoading = false,
                )
            }
        }
    }

    /** Ventas locales que quedaron fuera del turno vigente. */
    private fun observarHuerfanas(aperturaVigenteId: Long) {
        // Cancelling the previous collector keeps a single observer, even when cargar alternates
        // between an opening and no opening.
        huerfanasJob?.cancel()
        huerfanasJob = viewModelScope.launch {
            ventaLocalRepository.getFueraDelTurnoVigenteFlow(aperturaVigenteId).collect { lista ->
                _uiState.update {
                    it.copy(huerfanas = lista.map { v -> v.toDocumentoVenta() })
                }
            }
        }
    }

    private fun cargarVentasNube(apertura: Long) {
        nubeJob?.cancel()
        // The previous list is read before the update. When it is empty, the full loading
        // indicator shows. Otherwise only actualizandoNube marks the refresh and the old rows stay
        // visible.
        val ventasPrevias = _uiState.value.ventasNube
        _uiState.update {
            it.copy(
                // Con datos en pantalla sólo se marca la actualización, sin volver a la carga completa.
                isLoadingNube = ventasPrevias.isEmpty(),
                actualizandoNube = true,
                errorNube = false,
            )
        }
        nubeJob = viewModelScope.launch {
            // The map is keyed by server id, so a sale that shows up on two pages replaces its
            // entry and keeps the position of its first arrival.
            val acumuladas = LinkedHashMap<Long, DocumentoVenta>()
            var pagina = 0
            var hayMas = true
            var incompleto = false
            // Paging stops after MAX_PAGINAS_NUBE pages of PAGE_SIZE_NUBE, which is 500 sales at
            // most. It also stops on a last or empty page, or on the first failed request.
            var totalEnNube: Int? = null

            // Se pagina con un tope de páginas para no quedar en un bucle.
            while (hayMas && pagina < MAX_PAGINAS_NUBE) {
                // Cancellation is rethrown so that a replaced load ends quietly. Any other error
                // keeps the pages already received and marks the result as incomplete.
                val respuesta = try {
                    ventaRemoteRepository.listarVentas(
                        VentaFiltroConsulta(aperturaCajaId = apertura),
                        pagina,
                        PAGE_SIZE_NUBE,
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Las páginas ya recibidas se muestran aunque falte el resto.
                    incompleto = true
                    log.warning("Ventas del servidor incompletas en la página $pagina: ${e.message}")
                    break
                }
                respuesta.content.forEach { v -> acumuladas[v.id] = v.toDocumentoVenta() }
                // The total reported by the last successful page is kept, even when the 10-page
                // cap cuts the list short.
                totalEnNube = respuesta.totalElements.toInt()
                // Each page is published as soon as it arrives, so the list grows page by page.
                // The loading indicator also goes away after the first page.
                _uiState.update {
                    it.copy(
                        ventasNube = acumuladas.values.toList(),
                        isLoadingNube = false,
                        totalNubeServidor = totalEnNube,
                    )
                }
                // For example, a totalElements of 120 gives pages 0, 1 and 2 with 50, 50 and 20
                // rows. Page 2 is last, so 3 requests are made.
                hayMas = !respuesta.last && respuesta.content.isNotEmpty()
                pagina++
            }

            // Si el usuario cambió de apertura mientras cargábamos, no pintes datos viejos.
            if (aperturaId != apertura) return@launch

            // errorNube is set only when a request failed and nothing came back, so partial data
            // shows without an error. When no page arrived, the total falls back to the list size.
            val nube = acumuladas.values.toList()
            _uiState.update {
                it.copy(
                    ventasNube = nube,
                    isLoadingNube = false,
                    actualizandoNube = false,
                    errorNube = incompleto && nube.isEmpty(),
                    totalNubeServidor = totalEnNube ?: nube.size,
                )
            }

            // Salto de filtro una sola vez, sólo si no hay ventas locales.
            if (!saltoFiltroRealizado && nube.isNotEmpty() && _uiState.value.contLocal == 0) {
                // The switch happens only when the state reports no local sales (contLocal 0) and
                // the server returned rows. The flag stops later refreshes from overriding a
                // filter the user chose.
                saltoFiltroRealizado = true
                _uiState.update { it.copy(filtro = FiltroHistorial.NUBE) }
            }
        }
    }

    /**
     * With no opening loaded, nothing is refreshed.
     */
    fun refrescarNube() {
        val apertura = aperturaId ?: return
        cargarVentasNube(apertura)
    }

    fun setFiltro(filtro: FiltroHistorial) {
        // The filter is stored first, so the retry below sees the new filter already in place.
        _uiState.update { it.copy(filtro = filtro) }
        // Al entrar a Nube tras un error se vuelve a intentar.
        if (filtro == FiltroHistorial.NUBE && _uiState.value.errorNube) refrescarNube()
    }

    fun setBusqueda(q: String) {
        // This only stores the query in the state.
        _uiState.update { it.copy(busqueda = q) }
    }

    /**
     * Encabezado del ticket desde el perfil de la empresa. Un fallo no es fatal: se
     * registra y se permite reintentar en la siguiente carga.
     */
    private suspend fun cargarEmpresaInfo() {
        // With no repository there is no ticket header. empresaCargada stays true, so the request
        // is never attempted.
        val repo = empresaRepository ?: return
        try {
            val p = repo.obtenerPerfil()
            _uiState.update {
                // The header name prefers the commercial name, then the fiscal name, then an empty
                // string.
                it.copy(
                    empresaInfo = EmpresaInfoTicket(
                        p.nombreComercial ?: p.nombreFiscal ?: "",
                        p.nit,
                        p.direccionFiscal,
                        p.telefonoContacto,
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Clearing the flag lets the next cargar request the profile again.
            empresaCargada = false
            log.warning("Perfil de la empresa para el ticket: ${e.message}")
        }
    }

    // ─── Detalle ──────────────────────────────────────────────────────────────

    fun seleccionarVenta(doc: DocumentoVenta) {
        // Cancelling first means an earlier detail request cannot finish after this selection. The
        // checks inside each job cover a result that was already running when the cancel came.
        detalleJob?.cancel()
        // Sólo una impresión en curso sobrevive al cambio de selección.
        _uiState.update {
            // The sharing result (compartir) and avisoCompartir are not cleared here. Every other
            // detail and sharing field is reset for the new document.
            it.copy(
                ventaSeleccionada = doc,
                lineasDetalle = emptyList(),
                pagosLocales = emptyList(),
                cargandoLineasNube = false,
                errorLineasNube = false,
                ventaDetalleCompleto = null,
                impresion = it.impresion.takeIf { e -> e is EstadoImpresion.Imprimiendo }
                    ?: EstadoImpresion.Idle,
                generandoCompartir = false,
                errorCompartir = null,
                avisoEnviado = null,
            )
        }
        // Documents that are not synced read their lines and payments from local storage by
        // localId. Synced ones fetch from the server by idServidor. A synced document without a
        // server id loads no lines.
        if (doc.estado != EstadoDocVenta.SINCRONIZADO) {
            detalleJob = viewModelScope.launch(Dispatchers.IO) {
                // A failed read turns into an empty list. The two reads run one after the other on
                // IO.
                val lineas = runCatching { ventaLocalRepository.lineasDeVenta(doc.localId) }.getOrDefault(emptyList())
                // The result is applied only while the same uuidSync is still selected.
                val pagos = runCatching { ventaLocalRepository.pagosDeVenta(doc.localId) }.getOrDefault(emptyList())
                // Ignora la resolución si el usuario ya seleccionó otra venta.
                _uiState.update { s ->
                    if (s.ventaSeleccionada?.uuidSync != doc.uuidSync) s
                    else s.copy(
                        lineasDetalle = lineas.map { it.toLineaVentaLocal() },
                        pagosLocales = pagos.map { it.toPagoResumenLocal() },
                    )
                }
            }
        } else if (doc.idServidor != null) {
            // Synced documents get their detail from the server.
            cargarLineasNube(doc.idServidor)
        }
    }

    /** Reintento del panel de detalle cuando no llegaron las líneas de la nube. */
    fun reintentarLineasNube() {
        // With no selection, or a selection without a server id, nothing happens.
        _uiState.value.ventaSeleccionada?.idServidor?.let { cargarLineasNube(it) }
    }

    /**
     * Detalle completo de una venta sincronizada desde el servidor. Si falla, se marca
     * `errorDetalle` para poder reintentar.
     */
    private fun cargarLineasNube(ventaId: Long) {
        // This also cancels a local detail job, since both kinds share detalleJob.
        detalleJob?.cancel()
        _uiState.update { it.copy(cargandoLineasNube = true, errorLineasNube = false) }
        detalleJob = viewModelScope.launch {
            try {
                // Each new selection cancels this job, so quick successive selections end during
                // this wait and never send a request.
                delay(150)
                val detalle = ventaRemoteRepository.obtenerVenta(ventaId)
                // The result is applied only while the same server id is selected. The full detail
                // stored here is what documentoImprimible later requires.
                _uiState.update { s ->
                    if (s.ventaSeleccionada?.idServidor != ventaId) s
                    else s.copy(
                        lineasDetalle = detalle.lineas.lineasDeServidor(),
                        ventaDetalleCompleto = detalle,
                        cargandoLineasNube = false,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The error is logged and errorLineasNube is set, so reintentarLineasNube can
                // retry for the same selection.
                log.warning("Detalle de la venta $ventaId: ${e.message}")
                _uiState.update { s ->
                    if (s.ventaSeleccionada?.idServidor != ventaId) s
                    else s.copy(cargandoLineasNube = false, errorLineasNube = true)
                }
            }
        }
    }

    /**
     * The print state, generandoCompartir, compartir and avisoCompartir are left as they are when
     * the panel closes.
     */
    fun cerrarDetalle() {
        detalleJob?.cancel()
        _uiState.update {
            it.copy(
                ventaSeleccionada = null,
                lineasDetalle = emptyList(),
                pagosLocales = emptyList(),
                cargandoLineasNube = false,
                errorLineasNube = false,
                ventaDetalleCompleto = null,
                errorCompartir = null,
                avisoEnviado = null,
            )
        }
    }

    // ─── Impresión ────────────────────────────────────────────────────────────

    val puedeImprimir: Boolean get() = impresora != null

    /**
     * Both flags depend only on whether the optional service was given.
     */
    val puedeCompartir: Boolean get() = compartirDocumentos != null

    /** Sólo se imprime o comparte una venta sincronizada y no anulada con su detalle cargado. */
    private fun documentoImprimible(): VentaDetalleResponse? {
        // The result is null until the server detail has loaded, which only happens for synced
        // documents with a server id.
        val detalle = _uiState.value.ventaDetalleCompleto ?: return null
        val venta = _uiState.value.ventaSeleccionada
        // Cancellation is checked twice: on the list row through estadoNegocio and on the loaded
        // detail through estadoVenta. Either one being ANULADA blocks printing and sharing.
        val imprimible = venta != null &&
            venta.estado == EstadoDocVenta.SINCRONIZADO &&
            venta.estadoNegocio != "ANULADA"
        return detalle.takeIf { imprimible && it.estadoVenta != "ANULADA" }
    }

    /**
     * The checks run in order: no printer, nothing printable, or a print already running. Each one
     * returns without changing the state.
     */
    fun imprimir() {
        val impresora = impresora ?: return
        val comprobante = documentoImprimible() ?: return
        if (imprimiendo) return
        // The flag is set synchronously before the launch, so a second call made before the
        // coroutine starts is rejected.
        imprimiendo = true
        _uiState.update { it.copy(impresion = EstadoImpresion.Imprimiendo) }

        viewModelScope.launch {
            try {
                // The ticket header is read when printing, so a profile that loads later is picked
                // up by the next print.
                val estado = impresora.imprimir(comprobante, _uiState.value.empresaInfo)
                _uiState.update { it.copy(impresion = estado) }
            } finally {
                // The flag is released in finally, even when printing throws or is cancelled.
                imprimiendo = false
            }
        }
    }

    fun resetearImpresion() {
        // A reset never overrides a print that is still running.
        if (_uiState.value.impresion !is EstadoImpresion.Imprimiendo) {
            _uiState.update { it.copy(impresion = EstadoImpresion.Idle) }
        }
    }

    // ─── Compartir ────────────────────────────────────────────────────────────

    fun compartir() {
        val servicio = compartirDocumentos ?: return
        val comprobante = documentoImprimible() ?: return
        // The flag in the state is the guard. The update just below sets it synchronously, so a
        // second call is rejected.
        if (_uiState.value.generandoCompartir) return
        // Earlier results, errors and notices are cleared, so only the outcome of this attempt is
        // shown.
        _uiState.update {
            it.copy(
                generandoCompartir = true,
                compartir = null,
                errorCompartir = null,
                avisoCompartir = null,
                avisoEnviado = null,
            )
        }

        viewModelScope.launch {
            // A success fills compartir and a failure fills errorCompartir with the exception
            // message. generandoCompartir is cleared in both cases.
            val resultado = runCatching { servicio.generar(comprobante, _uiState.value.empresaInfo) }
            _uiState.update {
                it.copy(
                    generandoCompartir = false,
                    compartir = resultado.getOrNull(),
                    errorCompartir = resultado.exceptionOrNull()?.message,
                )
            }
        }
    }

    /** Cierra el modal y olvida el archivo generado. */
    fun cerrarCompartir() {
        // The error and avisoEnviado stay as they are.
        _uiState.update {
            it.copy(
                compartir = null,
                avisoCompartir = null,
            )
        }
    }

    fun cerrarErrorCompartir() = _uiState.update { it.copy(errorCompartir = null) }

    fun cerrarAvisoCompartir() = _uiState.update { it.copy(avisoCompartir = null) }

    fun cerrarAvisoEnviado() = _uiState.update { it.copy(avisoEnviado = null) }

    fun recordarFormatoCompartir(formato: FormatoCompartir) {
        compartirDocumentos?.recordarFormato(formato)
    }

    /**
     * Without a sharing service this returns false.
     */
    fun copiarArchivoCompartir(archivo: ArchivoCompartible): Boolean =
        compartirDocumentos?.copiarAlPortapapeles(archivo) == true

    fun abrirArchivoCompartir(archivo: ArchivoCompartible) {
        // When the open succeeds, nothing else happens. A failure, or no service at all, stores a
        // notice as a pair whose first element is false. mostrarArchivoCompartir follows the same
        // pattern for the folder.
        if (compartirDocumentos?.abrir(archivo) == true) return
        _uiState.update {
            it.copy(
                avisoCompartir = false to "No se pudo abrir el archivo",
            )
        }
    }

    fun mostrarArchivoCompartir(archivo: ArchivoCompartible) {
        if (compartirDocumentos?.mostrarEnCarpeta(archivo) == true) return
        _uiState.update {
            it.copy(
                avisoCompartir = false to "No se pudo abrir la carpeta",
            )
        }
    }

    /** Guarda una copia del documento generado en la ruta que elija el usuario. */
    fun guardarArchivoCompartir(archivo: ArchivoCompartible) {
        val servicio = compartirDocumentos ?: return
        viewModelScope.launch {
            // A failed Result or a false value sets the notice. A success sets nothing.
            if (!servicio.guardarComo(archivo).getOrDefault(false)) {
                _uiState.update {
                    it.copy(avisoCompartir = false to "No se pudo guardar la copia en la ruta elegida")
                }
            }
        }
    }

    fun avisarArchivoCopiado(mensaje: String) {
        // This clears avisoCompartir and sets avisoEnviado, so only one notice shows at a time.
        _uiState.update { it.copy(avisoCompartir = null, avisoEnviado = mensaje) }
    }

    // ─── Descartar ventas locales ─────────────────────────────────────────────

    fun pedirEliminarLocal(doc: DocumentoVenta) {
        // This only records which document waits for confirmation. Nothing is deleted until
        // confirmarEliminarLocal runs.
        _uiState.update { it.copy(pendienteEliminar = doc) }
    }

    fun cancelarEliminarLocal() {
        _uiState.update { it.copy(pendienteEliminar = null) }
    }

    fun confirmarEliminarLocal() {
        val doc = _uiState.value.pendienteEliminar ?: return
        // A deletion already running, or nothing pending, ignores the call.
        if (_uiState.value.eliminando) return
        // Nunca borrar mientras la sincronización mueve el lote.
        if (_uiState.value.progresoSync?.let { !it.enEspera } == true) {
            // While a batch transfer is moving (progress present and not waiting), the request is
            // dropped without deleting anything.
            _uiState.update { it.copy(pendienteEliminar = null) }
            return
        }
        _uiState.update { it.copy(eliminando = true) }
        viewModelScope.launch(Dispatchers.IO) {
            // A failure is only logged. The state below is cleared either way, including the
            // selection of that document.
            runCatching { ventaLocalRepository.eliminarVentaCompleta(doc.localId) }
                .onFailure { log.warning("eliminarLocal ${doc.localId}: ${it.message}") }
            // The selection is dropped only when it is the document that was just deleted, matched
            // by localId.
            _uiState.update { s ->
                s.copy(
                    eliminando = false,
                    pendienteEliminar = null,
                    ventaSeleccionada = s.ventaSeleccionada?.takeIf { it.localId != doc.localId },
                )
            }
        }
    }

    // ─── Adopción de un turno viejo ───────────────────────────────────────────

    /** Mueve una venta de otro turno al turno abierto y la sube. */
    fun adoptarEnTurno(doc: DocumentoVenta) {
        // This needs an open opening and the puedeAdoptarEnTurno flag of the state. Without
        // either, the call does nothing.
        val apertura = aperturaId ?: return
        if (!_uiState.value.puedeAdoptarEnTurno) return
        viewModelScope.launch(Dispatchers.IO) {
            // The opening is sealed first, so the sale already belongs to the current shift when
            // it is released and uploaded.
            ventaLocalRepository.sellarApertura(doc.localId, apertura)
            ventaLoteSyncManager.liberarYSubir(doc.localId)
        }
    }

    // ─── Acciones ─────────────────────────────────────────────────────────────

    /** Revierte la venta local para editarla y pide al diálogo padre abrir el editor. */
    fun revertirParaEditar(doc: DocumentoVenta) {
        // A document in ENVIANDO is never reverted.
        if (doc.estado == EstadoDocVenta.ENVIANDO) return
        viewModelScope.launch(Dispatchers.IO) {
            // The revert, the cleared selection and the event run in this order. The parent dialog
            // therefore opens the editor only on an already reverted sale.
            ventaLocalRepository.revertirParaEditar(doc.uuidSync)
            _uiState.update { it.copy(ventaSeleccionada = null) }
            _eventoEditarVenta.emit(doc.uuidSync)
        }
    }

    /** Libera una venta retenida y la sube. */
    fun subirVenta(doc: DocumentoVenta) {
        // No state guard applies here. Each call launches its own release and upload.
        viewModelScope.launch(Dispatchers.IO) { ventaLoteSyncManager.liberarYSubir(doc.localId) }
    }

    /** Libera todas las ventas retenidas del usuario y las sube. */
    fun subirTodas() {
        viewModelScope.launch(Dispatchers.IO) { ventaLoteSyncManager.liberarTodasYSubir(usuarioEmpresaId) }
    }

    /** Subida manual; el botón queda bloqueado mientras dura. */
    fun subirAhora() {
        // The flag in the state blocks a second manual upload. finally releases the button even
        // when subirAhora throws or is cancelled.
        if (_uiState.value.subidaManualEnCurso) return
        _uiState.update { it.copy(subidaManualEnCurso = true) }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                ventaLoteSyncManager.subirAhora(usuarioEmpresaId)
            } finally {
                _uiState.update { it.copy(subidaManualEnCurso = false) }
            }
        }
    }

    // ─── Streaming de ventas en vivo desde el servidor (SSE) ──────────────────

    fun activarSse() {
        // sseActivo is set even when a connection is already running. In that case the attempt
        // counter is not reset.
        sseActivo = true
        if (sseJob?.isActive == true) return
        sseIntentos = 0
        conectarSse()
    }

    fun desactivarSse() {
        // A reconnect wait that is already scheduled checks sseActivo after its delay, so clearing
        // it here stops that reconnect too.
        sseActivo = false
        sseJob?.cancel()
        sseJob = null
        refrescoSseJob?.cancel()
    }

    private fun conectarSse() {
        // Without a live cash source, activarSse does nothing.
        val caja = cajaEnVivo ?: return
        sseJob?.cancel()
        sseJob = viewModelScope.launch {
            runCatching {
                // Each event resets the attempts and starts a server refresh. Since
                // cargarVentasNube cancels the earlier nubeJob, a burst of events leaves only the
                // last load running.
                caja.escuchar().collect {
                    sseIntentos = 0
                    refrescoSseJob?.cancel()
                    refrescoSseJob = viewModelScope.launch { refrescarNube() }
                }
            }.onFailure {
                // Cancellation is rethrown, so desactivarSse or a new connection does not trigger
                // a retry. Any other failure, or the stream ending normally, falls through to
                // reintentarSse.
                if (it is CancellationException) throw it
            }
            reintentarSse()
        }
    }

    /** Reintento con espera exponencial (tope de 32 s), hasta 5 intentos. */
    private fun reintentarSse() {
        // Retries stop after five consecutive attempts. After that only a new activarSse, made
        // while no job is active, starts connecting again.
        if (!sseActivo || sseIntentos >= 5) return
        // The counter goes up before the delay is computed. Attempts 1 to 5 therefore wait 2, 4,
        // 8, 16 and 32 s, which reaches the cap on the fifth.
        sseIntentos++
        val delayMs = (1_000L shl sseIntentos).coerceAtMost(32_000L)
        viewModelScope.launch {
            delay(delayMs)
            if (sseActivo) conectarSse()
        }
    }

    /**
     * Only the stream is cancelled explicitly. Jobs launched in viewModelScope end with the scope.
     */
    override fun onCleared() {
        sseJob?.cancel()
        super.onCleared()
    }

    // ─── Conversión ───────────────────────────────────────────────────────────

    private fun VentaEnCursoEntity.toDocumentoVenta(): DocumentoVenta {
        // The order of the cases decides the result. A sale with a remote id is SINCRONIZADO even
        // with an error code. With no remote id, a missing opening gives SIN_TURNO before an error
        // or a retention is checked.
        val estado = when {
            ventaRemoteId != null -> EstadoDocVenta.SINCRONIZADO
            aperturaCajaId == null -> EstadoDocVenta.SIN_TURNO
            ultimoErrorCodigo != null -> EstadoDocVenta.ERROR
            retenidaLocal -> EstadoDocVenta.RETENIDA
            else -> EstadoDocVenta.PENDIENTE
        }
        // Local amounts are divided by 100 to give cents, so 1 250 000 becomes 12 500. An unknown
        // motivoLocal text becomes null. Inside this extension the bare usuarioEmpresaId is the
        // entity's, so the session name applies only to the user's own sales.
        return DocumentoVenta(
            localId = idLocal,
            uuidSync = uuidSync,
            numeroInterno = numeroInterno ?: ventaRemoteId,
            numeroDocumento = numeroDocumento,
            clienteNombre = clienteNombreSnapshot,
            nombreReferencia = nombreReferencia,
            totalCentavos = total / 100,
            tipoVenta = tipoVenta,
            fechaMs = fechaCreacion,
            estado = estado,
            retenidaLocal = retenidaLocal,
            motivoLocal = runCatching { MotivoLocal.valueOf(motivoLocal) }.getOrNull(),
            errorCodigo = ultimoErrorCodigo,
            errorMensaje = ultimoErrorMensaje,
            idServidor = ventaRemoteId,
            // El nombre de la sesión sólo vale para las ventas del usuario actual.
            vendedorNombre = nombreSesion.takeIf { usuarioEmpresaId == this@CajaHistorialViewModel.usuarioEmpresaId },
        )
    }

    private fun VentaResumenResponse.toDocumentoVenta(): DocumentoVenta {
        // A blank client name falls back to the reference name.
        val nombreMostrado = if (nombreCliente.isNullOrBlank()) nombreReferencia else nombreCliente
        // Server sales have localId 0 and use the server id as uuidSync. Their total converts with
        // toLong, which drops extra decimals (12.345 gives 1234), and the date prefers fechaVenta
        // over fechaCreacion.
        return DocumentoVenta(
            localId = 0L,
            uuidSync = id.toString(),
            numeroInterno = numeroInterno,
            numeroDocumento = numeroDocumento,
            clienteNombre = nombreMostrado,
            nombreReferencia = nombreReferencia,
            totalCentavos = total.decimal().movePointRight(2).toLong(),
            tipoVenta = tipoVenta,
            fechaMs = parseFechaMs(fechaVenta ?: fechaCreacion),
            estado = EstadoDocVenta.SINCRONIZADO,
            idServidor = id,
            estadoNegocio = estadoVenta,
            modalidadPago = modalidadPago,
            estadoPago = estadoPago,
            facturadoFel = facturadoFel,
            vendedorNombre = creadoPorNombre?.takeIf { it.isNotBlank() },
            cajeroNombre = confirmadoPorNombre?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * Agrupa las líneas del servidor por `comboUid`: cada combo se muestra como una sola
     * línea y las líneas sueltas quedan tal cual, en el orden en que llegaron.
     */
    private fun List<VentaDetalleLineaResponse>.lineasDeServidor(): List<LineaVentaLocal> {
        // enGrupo collects the lines of each combo by uid. visibles keeps either a loose line or a
        // combo uid, in the order each first appeared.
        val enGrupo = LinkedHashMap<String, MutableList<VentaDetalleLineaResponse>>()
        val visibles = mutableListOf<Any>() // línea suelta o uid del combo, en orden
        for (linea in this) {
            val uid = linea.comboUid
            // The uid is added to visibles only when getOrPut creates its group. For example, the
            // lines A (combo x), B (loose) and C (combo x) give visibles [x, B] and group x [A,
            // C].
            if (uid.isNullOrBlank()) visibles.add(linea) else enGrupo.getOrPut(uid) { visibles.add(uid); mutableListOf() } += linea
        }
        return visibles.map { item ->
            when (item) {
                is VentaDetalleLineaResponse -> item.toLineaVentaLocal()
                else -> {
                    val grupo = enGrupo.getValue(item as String)
                    // The name, type and quantity of the combo are read from its first line only.
                    val cabecera = grupo.first()
                    val esSurtido = cabecera.comboTipo.equals("ABIERTO", ignoreCase = true)
                    // A missing combo quantity counts as 1.
                    val veces = cabecera.comboCantidad?.decimal()?.toDouble() ?: 1.0
                    val subtotalTotal = grupo.fold(BigDecimal.ZERO) { acc, l -> acc + l.subtotal.decimal() }
                    LineaVentaLocal(
                        nombre = cabecera.comboNombre ?: cabecera.nombreProducto,
                        presentacionNombre = null,
                        unidadAbreviatura = null,
                        cantidad = veces,
                        // Precio unitario derivado del subtotal del combo, a 2 decimales.
                        precioUnitarioCentavos = if (veces != 0.0) {
                            // For example, a subtotal of 45.00 with 3 times gives 15.00, or 1500
                            // cents. With a quantity of 0, the whole subtotal becomes the unit
                            // price.
                            subtotalTotal.divide(veces.toBigDecimal(), 2, RoundingMode.HALF_UP).centavos()
                        } else {
                            subtotalTotal.centavos()
                        },
                        subtotalCentavos = subtotalTotal.centavos(),
                        comentario = null,
                        esCombo = true,
                        esSurtido = esSurtido,
                        // En un surtido se lista el contenido: cantidad, unidad y producto.
                        desglose = if (esSurtido) {
                            // Each content line reads like "0.5 kg Product". listOfNotNull drops a
                            // missing unit.
                            grupo.map { c ->
                                val um = c.presentacionNombre ?: c.unidadMedidaAbreviatura
                                listOfNotNull(
                                    (c.cantidadPresentacion ?: c.cantidad).decimal().toDouble().cantidadTexto(),
                                    um,
                                    c.nombreProducto,
                                ).joinToString(" ")
                            }
                        } else {
                            // A combo that is not a surtido has no breakdown.
                            emptyList()
                        },
                    )
                }
            }
        }
    }

    /**
     * Each server line maps on its own. Amounts go through centavos, which rounds half up.
     */
    private fun VentaDetalleLineaResponse.toLineaVentaLocal() = LineaVentaLocal(
        nombre = nombreProducto,
        presentacionNombre = presentacionNombre,
        unidadAbreviatura = unidadMedidaAbreviatura,
        // cantidadPresentacion con cantidad como resguardo.
        cantidad = (cantidadPresentacion ?: cantidad).decimal().toDouble(),
        precioUnitarioCentavos = precioUnitario.decimal().centavos(),
        subtotalCentavos = subtotal.decimal().centavos(),
        comentario = comentario,
    )

    /**
     * The value is rebuilt from its text form. In centavos, 12.345 then becomes 1234.5 and rounds
     * to 1235, while cantidadTexto turns 2.0 into "2" and 0.8 into "0.8".
     */
    private fun Decimal.decimal(): BigDecimal = BigDecimal(toString())

    /** Monto a centavos, redondeando a la mitad hacia arriba. */
    private fun BigDecimal.centavos(): Long =
        movePointRight(2).setScale(0, RoundingMode.HALF_UP).toLong()

    /** 1.0 → "1"; 0.80 → "0.8". */
    private fun Double.cantidadTexto(): String = if (this % 1.0 == 0.0) toLong().toString()
        else toString().trimEnd('0').trimEnd('.')

    private fun VentaEnCursoDetalleEntity.toLineaVentaLocal(): LineaVentaLocal {
        // Either combo id marks a combo line. Only comboNivelId marks it as a surtido.
        val esCombo = comboId != null || comboNivelId != null
        // Las cantidades locales se guardan escaladas por 10 000.
        val cantidadBase = (cantidadPresentacion ?: cantidad) / 10000.0
        // Combo lines drop the presentation and unit and use comboCantidad as it is, unscaled.
        // Prices use the same division by 100 as the totals.
        return LineaVentaLocal(
            nombre = if (esCombo) (comboNombre ?: productoNombreSnapshot) else productoNombreSnapshot,
            presentacionNombre = if (esCombo) null else presentacionNombreSnapshot,
            unidadAbreviatura = if (esCombo) null else unidadMedidaAbreviatura,
            cantidad = if (esCombo) (comboCantidad ?: cantidadBase) else cantidadBase,
            precioUnitarioCentavos = precioUnitario / 100,
            subtotalCentavos = subtotal / 100,
            comentario = comentario,
            esCombo = esCombo,
            esSurtido = comboNivelId != null,
        )
    }

    /**
     * Payment amounts use the same division by 100. A null montoRecibido stays null.
     */
    private fun VentaEnCursoPagoEntity.toPagoResumenLocal() = PagoResumenLocal(
        tipoPago,
        monto / 100,
        montoRecibido?.let { it / 100 },
        referencia,
    )

    private fun parseFechaMs(fecha: String?): Long {
        // A missing date gives 0, and so does a text that fails both parses below.
        if (fecha == null) return 0L
        // Una fecha sin zona se interpreta en la zona horaria de la empresa.
        return runCatching { Instant.parse(fecha).toEpochMilli() }.getOrElse {
            runCatching {
                val zona = sessionManager.userInfo.value?.empresa_zona_horaria
                    ?: "America/Guatemala"
                LocalDateTime.parse(fecha).atZone(ZoneId.of(zona)).toInstant().toEpochMilli()
            }.getOrDefault(0L)
        }
    }

    /**
     * PAGE_SIZE_NUBE times MAX_PAGINAS_NUBE caps a server load at 500 sales.
     */
    private companion object {
        val log: Logger = Logger.getLogger("CajaHistorial")
        const val PAGE_SIZE_NUBE = 50
        const val MAX_PAGINAS_NUBE = 10
        const val SIN_TURNO_VIGENTE = -1L
    }
}
