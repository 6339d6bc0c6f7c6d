package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.DeviceMode
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.AbrirCajaRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.request.TrasladoCierreRequest
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.ResumenCierreTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.EventoTurno
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.TurnosEnVivo
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.VentasSinSubirCierre
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import com.gartadex.TiendaAppSaaS.feature.pos.domain.EventoCaja
import java.util.concurrent.CancellationException
import kotlin.text.take
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

class AperturaCajaViewModel(
    internal val repository: AperturaCajaRepository,
    private val fuenteRepository: FuenteDineroRepository,
    private val sessionManager: SessionManager,
    private val authPreferences: AuthPreferences,
    private val deviceInfo: DeviceInfoProvider? = null,
    private val turnosEnVivo: TurnosEnVivo? = null,
    private val impresora: ImpresoraTickets? = null,
    private val configuracionVentas: ConfiguracionVentasRepository? = null,
    // Bus global de mensajes; opcional.
    private val uiMessageBus: UiMessageBus? = null,
    // Gate de ventas locales sin subir antes del cierre; opcional.
    private val ventasSinSubirCierre: VentasSinSubirCierre? = null,
    // Caja sincronizada en vivo del turno; opcional.
    private val cajaEnVivo: CajaEnVivo? = null,
) : BaseViewModel() {
    internal val _uiState = MutableStateFlow(AperturaCajaUiState())

    val uiState: StateFlow<AperturaCajaUiState> = _uiState.asStateFlow()

    private var cargaInicialEjecutada = false

    private var deviceUuid: String? = null

    private var aperturaGeneracion = 0

    private var cajasGeneracion = 0

    private var sseIntentos = 0

    private var abrirKey: String? = null

    /** Job de la suscripción SSE. Null = no conectada. */
    private var sseJob: Job? = null

    private var sseActivo = false

    private var panelAlVolver = false

    private var supervisionAlVolver: Long? = null

    internal var cajaPrincipalDisponible = false

    private var recargaResumenJob: Job? = null

    internal var cierreCajaId: Long? = null

    init {
        // Dedup: si un refresh emite el mismo estado normalizado, no se
        // vuelve a procesar.
        viewModelScope.launch {
            _uiState
                .map {
                    // Only the third element is read below. The state and draft flag stay in the
                    // key so that a change in either one re-sends the warning for an unchanged
                    // list.
                    Triple(
                        it.aperturaActiva?.estadoApertura,
                        it.esBorradorActual,
                        it.terminalesSinTurnoActivo,
                    )
                }
                .distinctUntilChanged()
                .collectLatest { (_, _, disponibles) ->
                    if (disponibles.isNotEmpty()) {
                        // This is reached only when the key changed and the list is not empty. An
                        // empty list sends no warning.
                        avisarTerminalesSinTurnoActivoEscenarioA(disponibles.toSet())
                    }
                }
        }
        // Observa las ventas locales sin subir mientras la pantalla vive.
        ventasSinSubirCierre?.let { gate ->
            viewModelScope.launch {
                // Each count of unsent sales is copied to the state that gates the close.
                gate.ventasSinSubir()
                    .collect { n ->
                        _uiState.update { it.copy(ventasSinSubir = n) }
                        // Subidas las que detenían el cierre, su resumen se recarga para contarlas.
                        if (n == 0 && _uiState.value.mostrarVentasSinSubir) cargarResumenCierre()
                    }
            }
            viewModelScope.launch {
                // Every progress emission is copied to the state, with no filtering or dedup here.
                gate.progreso()
                    .collect { p -> _uiState.update { it.copy(progresoSubida = p) } }
            }
        }

        panelAlVolver = true
    }

    /** Este dispositivo opera en modo POS. */
    private val esModoPos get() =
        DeviceMode.from(authPreferences.state.value.deviceMode) == DeviceMode.POS

    val puedeAbrirCaja: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            arrayOf(AppRole.CAJERO, AppRole.GERENTE, AppRole.ADMIN),
            permissions = arrayOf(AppPermission.CAJA_ABRIR),
        )

    val puedeCerrarCaja: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            arrayOf(AppRole.CAJERO, AppRole.GERENTE, AppRole.ADMIN),
            permissions = arrayOf(AppPermission.CAJA_CERRAR),
        )

    /** Panel de supervisión de turnos: admin/supervisor, nunca en modo POS. */
    val puedeSupervisar: Boolean
        get() = !esModoPos &&
                sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.SUPERVISOR)

    /** Ver turnos que el usuario no abrió: quien supervisa o tiene
     *  CAJA_VER_OTRAS. */
    val puedeVerTurnoAjeno: Boolean
        get() = puedeSupervisar ||
                sessionManager.hasPermission(AppPermission.CAJA_VER_OTRAS)

    /** Ver los saldos acumulados por fuente: solo admin/gerente. */
    val puedeVerSaldoFuentes: Boolean
        get() = sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.GERENTE)

    /** Anular un turno. */
    val puedeAnularTurno: Boolean
        get() = sessionManager.hasPermission(AppPermission.CAJA_ANULAR_TURNO)

    val modoPos: Boolean get() = esModoPos

    /** Id de usuario-empresa de la sesión actual. */
    private val usuarioId: Long? get() = sessionManager.userInfo.value?.usuarioEmpresaId

    /** Hora actual en la zona horaria de la empresa (no la del dispositivo). */
    fun ahora(): LocalDateTime =
        ahoraEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala")

    /** El turno activo lo abrió el usuario de la sesión. */
    private val esAperturaActualPropia: Boolean
        get() {
            val apertura = _uiState.value.aperturaActiva ?: return false
            // A null session user never matches, even when usuarioCajeroId is also null.
            return usuarioId != null && apertura.usuarioCajeroId == usuarioId
        }

    /** El turno activo es propio y, si tiene dispositivo, es este. */
    val puedeOperarAperturaActiva: Boolean
        get() = _uiState.value.aperturaActiva?.let {
            // A turn with no device can be operated from any device. If the lookup left deviceUuid
            // null, only such turns qualify.
            esAperturaActualPropia &&
                    (it.dispositivoUuid == null || it.dispositivoUuid == deviceUuid)
        } ?: false

    /** El turno activo es propio pero está abierto en otro dispositivo. */
    val puedePausarRemoto: Boolean
        get() = _uiState.value.aperturaActiva?.let {
            // For a turn the user opened, this is the exact complement of the device check in
            // puedeOperarAperturaActiva. A turn bound to another device can be paused but not
            // operated.
            esAperturaActualPropia && it.dispositivoUuid != null &&
                    it.dispositivoUuid != deviceUuid
        } ?: false

    /** Gate de entrada a la pantalla: puede abrir caja, o es admin/supervisor. */
    private val puedeEntrar: Boolean
        get() = puedeAbrirCaja ||
                sessionManager.hasAnyRole(AppRole.ADMIN, AppRole.SUPERVISOR)

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        // The flag is set before the access check and before launching, so a second call never
        // loads again, even for a user without access.
        cargaInicialEjecutada = true
        if (!puedeEntrar) {
            // Sin acceso no se consulta la API; se marca la pantalla sin acceso.
            _uiState.update {
                // The device lookup and loading are skipped. Since cargaInicialEjecutada is
                // already true, this state stays for the life of the ViewModel.
                it.copy(permisoDenegado = true)
            }
            return
        }
        viewModelScope.launch {
            // Si no se obtiene el dispositivo se sigue con null; la
            // cancelación se propaga.
            deviceUuid = runCatching { deviceInfo?.getDeviceInfo()?.uuid }
                .getOrElse {
                    // runCatching also catches cancellation. Rethrowing it stops this coroutine
                    // instead of going on to loadCajas with a null device.
                    if (it is CancellationException) throw it
                    null
                }
            // This runs only after deviceUuid is assigned, so puedeOperarAperturaActiva and
            // puedePausarRemoto compare against the looked-up device from the first load.
            loadCajas(silencioso = false)
        }
    }

    /** Avisa de las terminales que siguen sin turno activo. */
    private fun avisarTerminalesSinTurnoActivoEscenarioA(terminales: Set<String>) {
        avisar(OverlayMessages.advertencia("Terminales sin turno", terminales.joinToString()))
    }

    /** Emite el mensaje por el bus global, si hay uno. */
    private fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    companion object {
        internal val TAGS_SALDO_CIERRE = setOf(
            "GASTO_REGISTRADO",
            "MOVIMIENTO_REGISTRADO",
            "VENTA_COMPLETADA",
            "VENTA_ANULADA",
        )
        private const val UID_TRASLADO_DEJADO = "__dejado_siguiente_turno__"
        const val MAX_OBSERVACIONES = 500
    }

    /**
     * Carga las cajas disponibles para apertura.
     */
    private fun loadCajas(silencioso: Boolean) {
        val ticket = ++cajasGeneracion
        // Precarga silenciosa: refrescos en segundo plano y turnos en vivo no encienden el spinner.
        if (!silencioso) {
            _uiState.update {
                it.copy(isLoadingCajas = true, errorCajas = null)
            }
        }

        ejecutarOperacion(
            false,
            tagOperacion = "cajasMiCaja",
            obtenerDato = { repository.listarCajasParaApertura(deviceUuid ?: "") },
            onRespuesta = { cajas ->
                // Solo cuenta la precarga más reciente: una anterior podría venir desfasada y no debe pisar a la nueva.
                if (cajasGeneracion != ticket) return@ejecutarOperacion
                _uiState.update { current ->
                    val cajaAbiertaId = current.cajaAbiertaId
                    // The open caja stays marked only if it is still in the new list and still has
                    // an active apertura.
                    val cajaNueva = cajaAbiertaId?.let { id -> cajas.firstOrNull { it.id == id } }
                    current.copy(
                        isLoadingCajas = false,
                        cajas = cajas,
                        errorCajas = null,
                        cargado = true,
                        cajaAbiertaId = cajaAbiertaId.takeIf { cajaNueva != null && cajaNueva.aperturaActivaId != null },
                        cajaValidada = cajaNueva?.takeIf {
                            // Validation survives only for the same caja, and only while it
                            // remains open.
                            current.cajaValidada?.id == it.id && it.aperturaActivaId != null
                        }
                    )
                }
            },
            onErrorBloqueante = { mensaje ->
                if (cajasGeneracion != ticket) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        isLoadingCajas = false,
                        cajas = emptyList(),
                        errorCajas = mensaje
                    )
                }
            },
            onFinalizar = {
                if (cajasGeneracion != ticket) return@ejecutarOperacion
                _uiState.update { it.copy(isLoadingCajas = false) }
            }
        )
    }

    fun refresh() {
        // Only a visible load blocks this; silent loads never set isLoadingCajas.
        if (_uiState.value.isLoadingCajas) return
        // The SSE was requested but its job has ended, for example after five failed retries, so
        // the retry budget restarts here.
        if (sseActivo && sseJob?.isActive != true) {
            sseIntentos = 0
            conectarSse()
        }
        loadCajas(silencioso = true)
        _uiState.value.cajaSeleccionadaId?.let { cargarAperturaActiva(it, conservarDatos = true) }
    }

    fun habilitarAbrir(caja: CajaAperturaItemResponse): Boolean {
        if (!puedeAbrirCaja) return false
        // In POS mode only the assigned device may open. Otherwise any mode but FIJO may open,
        // case-insensitively, and a null mode is allowed.
        val esElDispositivoDelUsuario = if (esModoPos) caja.esDispositivoAsignado
                else (caja.modoDispositivo?.uppercase() != "FIJO")
        if (!esElDispositivoDelUsuario) return false
        return true
    }

    fun puedeVerTurno(caja: CajaAperturaItemResponse): Boolean =
        if (esModoPos) caja.esDispositivoAsignado
        else caja.esDispositivoAsignado || caja.esAperturaPropia || puedeVerTurnoAjeno

    fun verTurno(caja: CajaAperturaItemResponse, conSupervision: Boolean = false) {
        // Supervision needs the permission and an open apertura; otherwise this falls back to the
        // normal turn view.
        if (conSupervision && puedeSupervisar && caja.aperturaActivaId != null) {
            _uiState.update { it.copy(pantalla = MiCajaPantalla.SUPERVISION, supervisionAperturaId = caja.aperturaActivaId) }
        } else {
            _uiState.update { it.copy(cajaSeleccionadaId = caja.id) }
            cargarAperturaActiva(caja.id, conservarDatos = false)
        }
    }

    fun cerrarPanel() {
        // The panel cannot be closed while a submit is pending.
        if (_uiState.value.isSubmitting) return
        // Invalidates any apertura request in flight so its response cannot reopen the panel
        // through cajaSeleccionadaId.
        aperturaGeneracion++
        _uiState.update {
            it.copy(cajaSeleccionadaId = null, aperturaActiva = null, isLoadingApertura = false, errorApertura = null)
        }
    }

    /** Recarga el turno de la caja seleccionada conservando los datos visibles. */
    fun recargarApertura() {
        // Does nothing when no caja is selected.
        val cajaId = _uiState.value.cajaSeleccionadaId ?: return
        cargarAperturaActiva(cajaId, conservarDatos = true)
    }

    /** Carga el turno activo de la caja; con [conservarDatos] mantiene el visible de esa caja hasta la respuesta. */
    private fun cargarAperturaActiva(cajaId: Long, conservarDatos: Boolean) {
        val ticket = ++aperturaGeneracion
        _uiState.update {
            // Visible data is kept only when it belongs to the same caja; data from another caja
            // is cleared at once.
            val conservar = if (conservarDatos) it.aperturaActiva?.takeIf { a -> a.cajaFisicaId == cajaId } else null
            it.copy(isLoadingApertura = true, aperturaActiva = conservar, errorApertura = null)
        }
        ejecutarOperacion(
            false,
            tagOperacion = "aperturaActiva",
            obtenerDato = { repository.obtenerAperturaActiva(cajaId) },
            onRespuesta = { apertura ->
                if (aperturaGeneracion != ticket) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        isLoadingApertura = false,
                        aperturaActiva = apertura,
                        cajaSeleccionadaId = cajaId
                    )
                }
            },
            onErrorBloqueante = { mensaje ->
                if (aperturaGeneracion != ticket) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        isLoadingApertura = false,
                        aperturaActiva = null,
                        errorApertura = mensaje
                    )
                }
            },
            onFinalizar = {
                if (aperturaGeneracion != ticket) return@ejecutarOperacion
                _uiState.update { it.copy(isLoadingApertura = false) }
            }
        )
    }

    /** Activa el canal SSE de turnos en vivo. */
    fun activarSse() {
        sseActivo = true
        if (sseJob?.isActive != true) {
            sseIntentos = 0
            conectarSse()
        }
    }

    /** Desactiva y cancela el canal SSE. */
    fun desactivarSse() {
        sseActivo = false
        sseJob?.cancel()
        sseJob = null
    }

    private fun conectarSse() {
        val stream = turnosEnVivo ?: return
        // Cancels any earlier collector so two never run at once.
        sseJob?.cancel()
        sseJob = viewModelScope.launch {
            stream.escuchar().collect { evento ->
                sseIntentos = 0   // conexión viva: el presupuesto de reintentos vuelve a cero
                if (evento is EventoTurno.Cambio) reaccionarAnteEventoTurno(evento.tag, evento.referenciaId)
            }
            // Reached only when the event flow ends on its own; a cancel throws out of collect and
            // skips the retry.
            reintentarSse()
        }
    }

    /** Reintento con backoff exponencial (2s…32s), hasta 5 intentos. */
    private fun reintentarSse() {
        // Stops after five attempts or once SSE is turned off; refresh or activarSse resets the
        // count.
        if (!sseActivo || sseIntentos >= 5) return
        sseIntentos++
        val espera = minOf(32_000L, 1_000L shl sseIntentos)
        viewModelScope.launch {
            delay(espera)
            // Checked again after the delay, because desactivarSse or a reconnect may have
            // happened while waiting.
            if (sseActivo && sseJob?.isActive != true) conectarSse()
        }
    }

    /**
     * Reacciona a los turnos en vivo: refresca las cajas y, si el evento es de la apertura activa,
     * "TURNO_CAMBIOS" -> releer; "TURNO_CERRADO" -> quitar la apertura activa.
     *
     * @param referenciaId id de la apertura afectada.
     */
    private fun reaccionarAnteEventoTurno(tag: String?, referenciaId: Long?) {
        loadCajas(silencioso = true)

        val estado = _uiState.value
        val abierta = estado.aperturaActiva ?: return
        // Events for other aperturas only refresh the list above.
        if (referenciaId == null || abierta.id != referenciaId) return

        when (tag) {
            "TURNO_CAMBIOS" ->
                cargarAperturaActiva(abierta.cajaFisicaId, conservarDatos = true)
            "TURNO_CERRADO" -> {
                // While the close screen or the embedded close is showing, the apertura is not
                // removed, so that flow keeps its data.
                if (estado.pantalla != MiCajaPantalla.CERRAR && !estado.cierreEmbebido) {
                    _uiState.update { it.copy(aperturaActiva = null) }
                }
            }
        }
    }

    override fun onCleared() {
        sseJob?.cancel()
        super.onCleared()
    }

    fun pausarCaja() = cambiarEstadoTurno(pausar = true)

    fun reanudarCaja() = cambiarEstadoTurno(pausar = false)

    /** Pausa o reanuda el turno de la apertura activa. */
    private fun cambiarEstadoTurno(pausar: Boolean) {
        // With no active opening, nothing happens and no message is shown.
        val apertura = _uiState.value.aperturaActiva ?: return
        if (!puedeAbrirCaja) {
            avisarSinPermiso(); return
        }
        // A second tap while a request is running is ignored; the flag is set before the call and
        // cleared only in onFinally, on success or error.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }

        ejecutarOperacion(
            bloquearUi = true,
            operacion = if (pausar) "pausarTurno" else "reanudarTurno",
            onSuccess = {
                _uiState.update {
                    // The state is updated locally at once; loadCajas then reloads silently. If
                    // aperturaActiva became null meanwhile, it stays null.
                    it.copy(
                        aperturaActiva = it.aperturaActiva?.copy(
                            estadoApertura = if (pausar) "PAUSADA" else "ABIERTA",
                        ),
                    )
                }
                avisar(
                    if (pausar) OverlayMessages.aperturaCajaPausada()
                    else OverlayMessages.aperturaCajaReanudada(),
                )
                loadCajas(silencioso = true)
            },
            onError = { err ->
                if (err.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // A plan limit error opens the dialog and still shows the overlay below.
                    mostrarDialogError(err)
                }
                avisar(
                    OverlayMessages.errorOperacion(
                        err.mensaje.ifBlank {
                            // This fallback is used when the server message is blank.
                            if (pausar) "No se pudo pausar el turno." else "No se pudo reanudar el turno."
                        },
                    ),
                )
            },
            onFinally = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
        ) {
            // This uses the id captured at the start, even if aperturaActiva changed during the
            // call.
            if (pausar) repository.pausarCaja(apertura.id) else repository.reanudarCaja(apertura.id)
        }
    }

    private fun avisarSinPermiso() {
        avisar(
            OverlayMessages.permisoDenegado(
                "No tienes permiso para realizar esta acción. Pídeselo a un administrador.",
            ),
        )
    }

    /**
     * Arranca el flujo de abrir sobre la caja tocada. Si es la misma caja del formulario,
     * conserva sus datos y lo contado; si es otra, los resetea. En ambos casos lee una
     * preparacion nueva.
     */
    fun iniciarAbrir(caja: CajaAperturaItemResponse) {
        if (!habilitarAbrir(caja)) return

        val previa = _uiState.value.formAbrir.cajaFisicaId == caja.id

        _uiState.update {
            it.copy(
                pantalla = MiCajaPantalla.ABRIR,
                formAbrir = if (previa) it.formAbrir else AbrirCajaFormState(caja.id, caja.nombre),
                pasoAbrir = PasoAbrir.FORM,
                errorPreApertura = null,
                preparacion = null,
                // Si volvemos a la misma caja, se conserva lo contado; si es otra caja, empezamos limpio.
                conteoApertura = if (previa) it.conteoApertura else emptyMap(),
            )
        }
        // abrirKey is kept when returning to the same caja and cleared only when switching to
        // another one.
        if (!previa) abrirKey = null
        cargarPreparacion(caja.id)
    }

    /** Vuelve a pedir la preparacion de la caja del formulario, si hay una. */
    fun reintentarPreparacion() {
        val cajaId = _uiState.value.formAbrir.cajaFisicaId ?: return
        cargarPreparacion(cajaId)
    }

    private fun cargarPreparacion(cajaId: Long) {
        _uiState.update { it.copy(isLoadingPreparacion = true, errorPreApertura = null) }
        ejecutarOperacion(
            false,
            clave = "preparacionApertura",
            operacion = { repository.prepararApertura(cajaId) },
            alExito = { preparacion -> _uiState.update { it.copy(preparacion = preparacion) } },
            alError = { e ->
                _uiState.update {
                    // Stale preparacion is dropped on error; a blank message falls back to the
                    // default text.
                    it.copy(
                        preparacion = null,
                        errorPreApertura = e.mensaje.ifBlank { "No se pudieron cargar los datos de la caja." }
                    )
                }
            },
            alFinal = { _uiState.update { it.copy(isLoadingPreparacion = false) } }
        )
    }

    /*
      Vuelve a la seleccion de estaciones; si venia de la caja principal o de
      supervision, recarga las cajas en silencio. Desde la caja principal vuelve a
      supervision si se entro desde ahi; si no, y no se entro por el panel, limpia la
      apertura seleccionada e incrementa aperturaGeneracion.
     */
    fun volverAEstaciones() {
        // Navigation is ignored while a submit is in flight.
        if (_uiState.value.isSubmitting) return
        val estabaEnPrincipal = _uiState.value.pantalla == MiCajaPantalla.CAJA_PRINCIPAL

        // Si se entro a la caja principal desde supervision, vuelve ahi.
        val supervisionAVolver = supervisionAlVolver.takeIf { estabaEnPrincipal }
        // Cleared on every exit, so a supervision return target never outlives one back
        // navigation.
        supervisionAlVolver = null
        if (supervisionAVolver != null) {
            _uiState.update { it.copy(pantalla = MiCajaPantalla.SUPERVISION, supervisionAperturaId = supervisionAVolver) }
            return
        }

        // Read before the update below, which sets pantalla to ESTACIONES and would otherwise hide
        // where we came from.
        val encendioCargaCajas = estabaEnPrincipal || _uiState.value.pantalla == MiCajaPantalla.SUPERVISION
        // Same condition as the field resets below: leaving the caja principal not entered through
        // the panel drops the selected apertura and bumps the generation together.
        if (estabaEnPrincipal && !panelAlVolver) aperturaGeneracion++
        _uiState.update {
            it.copy(
                pantalla = MiCajaPantalla.ESTACIONES,
                cajaSeleccionadaId = if (estabaEnPrincipal && !panelAlVolver) null else it.cajaSeleccionadaId,
                aperturaActiva = if (estabaEnPrincipal && !panelAlVolver) null else it.aperturaActiva,
                errorApertura = if (estabaEnPrincipal && !panelAlVolver) null else it.errorApertura,
                isLoadingApertura = if (estabaEnPrincipal && !panelAlVolver) false else it.isLoadingApertura,
                supervisionAperturaId = null,
            )
        }
        if (encendioCargaCajas) loadCajas(silencioso = true)
    }

    /*
      Indica si hay caja principal disponible.
     */
    fun getCajaPrincipalDisponible(): Boolean = cajaPrincipalDisponible

    fun setCajaPrincipalDisponible(cajaPrincipalDisponible: Boolean) {
        this.cajaPrincipalDisponible = cajaPrincipalDisponible
    }

    /*
      Entra a la caja principal si esta disponible y hay una apertura activa.
     */
    fun entrarCaja() {
        if (!cajaPrincipalDisponible || _uiState.value.aperturaActiva == null) return
        // Entering through the panel keeps the selection on the next return to estaciones.
        panelAlVolver = true
        // Entering this way drops any supervision return, so back goes to estaciones.
        supervisionAlVolver = null
        _uiState.update { it.copy(pantalla = MiCajaPantalla.CAJA_PRINCIPAL) }
    }

    /**
     * Entra a la caja propia ya abierta en este puesto.
     *
     * Devuelve el id de la apertura activa cuando la entrada efectivamente quedó
     * montada; en cualquier otro caso devuelve null.
     */
    suspend fun entrarCajaPropia(): Long? {
        // Un fallo al leer el dispositivo deja el uuid en null, salvo la cancelación.
        val uuid = deviceUuid ?: runCatching { deviceInfo?.getDeviceInfo()?.uuid }
            .getOrElse { if (it is CancellationException) throw it; null }
        // Caches the uuid so later calls skip the device lookup, and puedeEntrarCaja compares
        // against it. A null result is not cached, so the next call tries again.
        deviceUuid = uuid
        val result = try {
            // With no known uuid the list is requested with an empty string.
            repository.listarCajasParaApertura(uuid.orEmpty())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure leaves the UI state unchanged, including earlier cajas and
            // errorCajas.
            return null
        }
        // The list is stored and marked verified even when no own caja qualifies below.
        _uiState.update { s ->
            s.copy(
                cajas = result,
                cargado = true,
                errorCajas = null
            )
        }
        val miCaja = result.firstOrNull {
            it.esAperturaPropia && it.estadoOperativo == "EN_OPERACION" && it.aperturaActivaId != null
        } ?: return null
        // Checked only after the list is stored, so the list stays visible even when entry is
        // refused.
        if (!cajaPrincipalDisponible) return null
        entrarCaja(miCaja)
        return miCaja.aperturaActivaId
    }

    fun entrarCaja(caja: CajaAperturaItemResponse) {
        // Sin Caja principal o sin apertura activa no se entra a Mi caja.
        if (!cajaPrincipalDisponible) return
        if (caja.aperturaActivaId == null) return

        // Entering from the list clears both return targets set by the supervision path.
        panelAlVolver = false
        supervisionAlVolver = null
        _uiState.update { s ->
            s.copy(
                pantalla = MiCajaPantalla.CAJA_PRINCIPAL,
                cajaSeleccionadaId = caja.id
            )
        }
        cargarAperturaActiva(caja.id, conservarDatos = true)
    }

    /**
     * Una apertura puede entrarse si está ABIERTA, pertenece al cajero autenticado
     * y corresponde a este puesto autorizado.
     */
    fun puedeEntrarCaja(turno: AperturaCajaResponse): Boolean {
        if (!cajaPrincipalDisponible || (!puedeAbrirCaja && !puedeCerrarCaja)) return false
        if (turno.estadoApertura != "ABIERTA" || usuarioId == null) return false
        if (turno.usuarioCajeroId != usuarioId) return false
        val puesto = turno.dispositivoUuid
        // An apertura with no puesto matches any device. While deviceUuid is null, only those
        // without a puesto pass.
        return puesto == null || puesto == deviceUuid
    }

    fun entrarCajaDesdeSupervision(turno: AperturaCajaResponse) {
        if (!puedeEntrarCaja(turno)) return
        panelAlVolver = false
        // Records the turno so the supervision entry can be told apart from entrarCaja, which
        // clears this.
        supervisionAlVolver = turno.id
        _uiState.update { s ->
            s.copy(
                cajaSeleccionadaId = turno.cajaFisicaId,
                aperturaActiva = turno,
                pantalla = MiCajaPantalla.CAJA_PRINCIPAL,
                errorApertura = null
            )
        }
        cargarAperturaActiva(turno.cajaFisicaId, conservarDatos = true)
    }

    fun irAConteoApertura() = _uiState.update {
        it.copy(pasoAbrir = PasoAbrir.CONTEO)
    }

    fun volverFormApertura() = _uiState.update {
        it.copy(pasoAbrir = PasoAbrir.FORM)
    }

    fun actualizarConteoApertura(cents: Long, cantidad: Int) = _uiState.update {
        it.copy(conteoApertura = it.conteoApertura.conCantidad(cents, cantidad))
    }

    fun usarConteoApertura() {
        // The count is applied as it is and is not cleared afterwards.
        val conteo = _uiState.value.conteoApertura
        _uiState.update { s ->
            s.copy(
                formAbrir = s.formAbrir.copy(
                    montoCents              = totalConteo(conteo),
                    detalleEfectivoApertura = detalleDeConteo(conteo),
                    montoError              = null,
                ),
                pasoAbrir           = PasoAbrir.FORM,
            )
        }
    }

    // ── Form actions ──────────────────────────────────────────────────────────

    fun updateObservacionesApertura(v: String) =
        _uiState.update { it.copy(formAbrir = it.formAbrir.copy(observacionesApertura = v.take(MAX_OBSERVACIONES))) }

    fun intentarAbrirCaja() {
        // Seguridad visual: sin permiso, frena con el aviso de bloqueo sin intentar abrir.
        if (!puedeAbrirCaja) { avisarSinPermiso(); return }
        // Si ya hay una apertura en curso, ignoramos el reintento.
        if (_uiState.value.isSubmitting) return
        val f = _uiState.value.formAbrir
        // Without a selected register the attempt ends silently, with no field error.
        val cajaId = f.cajaFisicaId ?: return
        // A null or negative amount counts as missing: the field error is shown and nothing is
        // sent.
        val centavos = f.montoCents?.takeIf { it >= 0L } ?: run {
            _uiState.update { it.copy(formAbrir = it.formAbrir.copy(montoError = "Ingresa el monto inicial")) }
            return
        }
        // UUID generado UNA vez por intento: se reusa en reintentos; se resetea al aceptar.
        val key = abrirKey ?: Uuid.random().toString().also { abrirKey = it }
        // deviceUuid travels only in POS mode; otherwise the request carries null even if a value
        // is stored.
        val request = AbrirCajaRequest(
            cajaFisicaId = cajaId,
            montoInicialDeclarado = centavosADecimal(centavos),
            dispositivoUuid = if (esModoPos) deviceUuid else null,
            detalleEfectivoApertura = f.detalleEfectivoApertura,
            observacionesApertura = f.observacionesApertura.trim().ifBlank { null },
        )
        // isSubmitting is raised before the call, so a second tap hits the isSubmitting guard
        // until onFinally clears it. The previous form message is also cleared.
        _uiState.update { it.copy(isSubmitting = true, formAbrir = it.formAbrir.copy(errorGeneral = null)) }
        ejecutarOperacion(
            true,
            opName = "abrirTurno",
            operation = { repository.abrirCaja(key, request) },
            onLogicSuccess = { apertura ->
                abrirKey = null
                avisar(OverlayMessages.aperturaCajaAbierta())
                // Vuelta según rol: sin supervisión, directo al panel; la supervisión arranca limpia.
                panelAlVolver = !puedeSupervisar
                supervisionAlVolver = null
                _uiState.update {
                    // On success the opening form and cash count are reset, so a later opening
                    // starts empty.
                    it.copy(
                        aperturaActiva = apertura,
                        cajaSeleccionadaId = cajaId,
                        // Sin caja principal disponible → selector de estaciones.
                        pantalla = if (cajaPrincipalDisponible) MiCajaPantalla.CAJA_PRINCIPAL else MiCajaPantalla.ESTACIONES,
                        formAbrir = AbrirCajaFormState(),
                        conteoApertura = emptyMap(),
                    )
                }
                // Refresca las cajas en silencio, con la apertura ya enganchada.
                loadCajas(silencioso = true)
            },
            onLogicError = { e ->
                // Límite del plan: además del aviso, se muestra el diálogo.
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val texto = e.mensaje.ifBlank { "No se pudo abrir el turno." }
                _uiState.update { it.copy(formAbrir = it.formAbrir.copy(errorGeneral = texto)) }
                avisar(OverlayMessages.errorOperacion(texto))
            },
            onFinally = { _uiState.update { it.copy(isSubmitting = false) } },
        )
    }

    // ── Cerrar caja ──

    fun iniciarCerrar(admin: Boolean, embebido: Boolean = false): Boolean {
        // With no active opening, nothing changes and false is returned.
        val apertura = _uiState.value.aperturaActiva ?: return false
        // desdeCaja is true only for a non-embedded close started from the main cash screen.
        val desdeCaja = !embebido && _uiState.value.pantalla == MiCajaPantalla.CAJA_PRINCIPAL
        // An embedded close keeps the current screen instead of switching to CERRAR.
        val nuevaPantalla = if (embebido) _uiState.value.pantalla else MiCajaPantalla.CERRAR
        // Cerrar como admin requiere el permiso de anular; el cierre normal, el de operar la caja.
        if (if (admin) !puedeAnularTurno else !puedeCerrarCaja) { avisarSinPermiso(); return false }
        // Mismo turno y mismo modo de cierre: se conserva el formulario en curso.
        val yaVigente = _uiState.value.cierreAperturaId == apertura.id &&
            (_uiState.value.cierreAdmin != null) == admin
        // When yaVigente, only navigation fields change, so the typed form, summary and breakdowns
        // survive. Otherwise every close field is reset and the summary starts loading.
        _uiState.update {
            if (yaVigente) it.copy(
                pantalla = nuevaPantalla, pasoCierre = PasoCierre.FORM, cierreDesdeCaja = desdeCaja, cierreEmbebido = embebido,
            )
            else it.copy(
                pantalla = nuevaPantalla,
                formCerrar = CerrarCajaFormState(),
                cierreAperturaId = apertura.id,
                cierreCajaLabel = apertura.nombreCaja ?: "",
                cierreAdmin = if (admin) CierreAdminInfo(apertura.nombreCajero ?: "") else null,
                pasoCierre = PasoCierre.FORM,
                resumenCierre = null,
                conteoCierre = emptyMap(),
                conteoDejado = emptyMap(),
                isLoadingResumen = true,
                errorResumenCierre = null,
                logoutAlCerrarTurno = false,
                fuentesCierre = emptyList(),
                cierreDesdeCaja = desdeCaja,
                cierreEmbebido = embebido,
            )
        }
        // Stored on every call, including when the form is kept, so it always matches the current
        // opening.
        cierreCajaId = apertura.cajaFisicaId
        // The loaders run in both branches, so re-entering the same close still refreshes the
        // summary, sources and logout flag.
        cargarResumenCierre()
        cargarFuentesCierre()
        cargarLogoutAlCerrar()
        return true
    }

    /** Mientras un cierre está pendiente, escucha la caja EN VIVO. El resumen está
     *  acotado a [cierreAperturaId]: solo se recarga cuando cambia la caja de ESA
     *  sucursal. Si el flujo termina, espera y vuelve a escuchar. */
    private suspend fun escucharCajaParaCierre() {
        // Without a live stream there is nothing to listen to and the function returns at once.
        val stream = cajaEnVivo ?: return
        // Arranque silencioso: recibir la foto inicial NO recarga el resumen. Solo los
        // cambios posteriores lo actualizan.
        var conectadoAntes = false
        var recarga: Job? = null
        while (true) {
            stream.escuchar().collect { idSucursalCaja ->
                if (!conectadoAntes) {
                    conectadoAntes = true   // foto inicial: no recargar
                    return@collect
                }
                // Solo nos puede importar la caja de la sucursal del cierre en curso.
                if (idSucursalCaja is EventoCaja.Cambio && cierreCajaId == idSucursalCaja.cajaId) {
                    recarga?.cancel()
                    recarga = viewModelScope.launch { refrescarResumenCierre() }
                }
            }
            // conectadoAntes is not reset, so after reconnecting the first value received does
            // reload the summary.
            delay(3_000) // reconectar sin spamear
        }
    }

    fun refrescarResumenCierre() {
        val id = _uiState.value.cierreAperturaId ?: return
        // Cancela una recarga previa si llegan varios cambios seguidos.
        recargaResumenJob?.cancel()
        recargaResumenJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoadingResumen = true) }
            try {
                val r = repository.obtenerResumenCierre(id)
                // The id is checked again after the call, so a summary for a closing that was
                // replaced or cleared in the meantime is discarded.
                if (_uiState.value.cierreAperturaId == id) {
                    _uiState.update { it.copy(resumenCierre = r, errorResumenCierre = null) }
                }
            } catch (e: CancellationException) {
                // Rethrown so the generic catch below does not report a cancelled reload as a load
                // error.
                throw e  // cancelación de la recarga por un cambio más reciente
            } catch (e: Exception) {
                _uiState.update {
                    // An already loaded summary stays on screen; the error shows only when there
                    // is nothing to show.
                    if (it.resumenCierre == null) it.copy(errorResumenCierre = "No se pudo cargar el resumen.") else it
                }
            } finally {
                _uiState.update { it.copy(isLoadingResumen = false) }
            }
        }
    }

    fun cargarResumenCierre() {
        // Without an opening id there is nothing to load, and the loading flag stays untouched.
        val id = _uiState.value.cierreAperturaId ?: return
        _uiState.update { it.copy(isLoadingResumen = true, errorResumenCierre = null) }
        ejecutarOperacion<ResumenCierreTurnoResponse>(
            false,
            campoError = "resumenCierre",
            onSuccess = { r ->
                _uiState.update { it.copy(resumenCierre = r) }
            },
            onError = { e ->
                val msg = e.mensaje.ifBlank { "No se pudo cargar el resumen." }
                _uiState.update { it.copy(errorResumenCierre = msg) }
            },
            finalizar = {
                _uiState.update { it.copy(isLoadingResumen = false) }
            }
        ) { repository.obtenerResumenCierre(id) }
    }

    private fun cargarFuentesCierre() {
        viewModelScope.launch {
            try {
                val fuentes = fuenteRepository.listarActivas()
                _uiState.update { it.copy(fuentesCierre = fuentes) }
            } catch (e: CancellationException) {
                // Rethrow cancellation so the coroutine still stops when the scope is cancelled,
                // instead of the generic catch below swallowing it.
                throw e
            } catch (e: Exception) {
                // Si falla, la lista de fuentes queda como estaba.
                avisar(OverlayMessages.errorOperacion("No se pudieron cargar las fuentes de dinero."))
            }
        }
    }

    private fun cargarLogoutAlCerrar() {
        // With no sales settings repository, this step is skipped.
        val repo = configuracionVentas ?: return
        viewModelScope.launch {
            runCatching { repo.obtener() }.getOrNull()?.let { c -> _uiState.update { it.copy(logoutAlCerrarTurno = c.logoutAlCerrarTurno) } }
        }
    }

    fun cancelarCierre() {
        // Cancelling is ignored while a submit is in flight.
        if (_uiState.value.isSubmitting) return
        if (_uiState.value.cierreEmbebido) {
            // Cierre embebido: se conserva la pantalla actual.
            _uiState.update {
                // A close that already reached EXITO keeps that step, so cancelling does not send
                // it back to the form.
                it.copy(
                    pasoCierre                 = if (it.pasoCierre == PasoCierre.EXITO) it.pasoCierre else PasoCierre.FORM,
                    cierreDesdeCaja            = false,
                    cierreEmbebido             = false,
                    mostrarVentasSinSubir = false
                )
            }
        } else {
            _uiState.update {
                it.copy(
                    pantalla                   = if (it.cierreDesdeCaja && cajaPrincipalDisponible)
                        MiCajaPantalla.CAJA_PRINCIPAL
                    else
                        MiCajaPantalla.ESTACIONES,
                    cierreDesdeCaja            = false,
                    mostrarVentasSinSubir = false
                )
            }
        }
    }

    /**
     * True only when the close came from the cash screen or is embedded, and the main cash screen
     * is available.
     */
    val puedeRevisarVentasEnCaja: Boolean
        get() = (_uiState.value.cierreDesdeCaja || _uiState.value.cierreEmbebido) && cajaPrincipalDisponible

    fun cerrarAvisoVentasSinSubir() {
        _uiState.update { it.copy(mostrarVentasSinSubir = false) }
    }

    // ── Gate "ventas sin subir" ─────────────────────────────────────────

    /**
     * Cierra la revisión de ventas sin subir. Con cierre embebido además cancela el cierre; si no,
     * vuelve a la pantalla de Caja principal.
     */
    fun revisarVentasSinSubir() {
        if (!puedeRevisarVentasEnCaja) return
        if (_uiState.value.cierreEmbebido) {
            // The review is hidden before the embedded closing is cancelled.
            _uiState.update { it.copy(mostrarVentasSinSubir = false) }
            cancelarCierre()
            return
        }
        _uiState.update {
            it.copy(
                pantalla = MiCajaPantalla.CAJA_PRINCIPAL,
                cierreEmbebido = false,
                mostrarVentasSinSubir = false,
            )
        }
    }

    // Sube las ventas pendientes una sola vez; mientras corre, `resolviendoVentas` evita repetirla.
    fun subirVentasSinSubir() {
        // With no gate available, this does nothing.
        val gate = ventasSinSubirCierre ?: return
        if (_uiState.value.resolviendoVentas) return
        // The flag is set before launching, so a second call made while the upload runs returns
        // early.
        _uiState.update { it.copy(resolviendoVentas = true) }
        viewModelScope.launch {
            gate.subirPendientes()
            _uiState.update { it.copy(resolviendoVentas = false) }
        }
    }

    // ── Actualizadores del form de cierre ──────

    private fun updateFormCerrar(
        transform: (CerrarCajaFormState) -> CerrarCajaFormState
    ) = _uiState.update { it.copy(formCerrar = transform(it.formCerrar)) }

    fun irAConteoCierre() =
        _uiState.update { it.copy(pasoCierre = PasoCierre.CONTEO_CIERRE) }

    fun irAConteoDejado() =
        _uiState.update { it.copy(pasoCierre = PasoCierre.CONTEO_DEJADO) }

    fun volverFormCierre() =
        _uiState.update { it.copy(pasoCierre = PasoCierre.FORM) }

    fun actualizarConteoCierre(cents: Long, cantidad: Int) =
        _uiState.update { it.copy(conteoCierre = it.conteoCierre.conCantidad(cents, cantidad)) }

    fun actualizarConteoDejado(cents: Long, cantidad: Int) =
        _uiState.update { it.copy(conteoDejado = it.conteoDejado.conCantidad(cents, cantidad)) }

    /**
     * Denominations not listed in DENOMINACIONES_GT match neither group, so they are kept whether
     * billetes is true or false.
     */
    fun limpiarGrupoConteo(billetes: Boolean) = _uiState.update { s ->
        // Quita del conteo las denominaciones del grupo elegido (billetes o monedas).
        fun limpiar(m: Map<Long, Int>): Map<Long, Int> =
            m.filterKeys { cents -> DENOMINACIONES_GT.firstOrNull { it.cents == cents }?.esBillete != billetes }

        when {
            // MODO APERTURA INICIAL: Solo toca 'conteoApertura'
            s.pantalla == MiCajaPantalla.ABRIR -> {
                // The ABRIR screen is checked first, so the opening count wins even if pasoCierre
                // is still CONTEO_DEJADO.
                s.copy(conteoApertura = limpiar(s.conteoApertura))
            }
            // MODO DEJADO (Cajero): Solo toca 'conteoDejado'
            s.pasoCierre == PasoCierre.CONTEO_DEJADO -> {
                s.copy(conteoDejado = limpiar(s.conteoDejado))
            }
            // MODO CIERRE (Cajero): Solo toca 'conteoCierre'
            else -> {
                s.copy(conteoCierre = limpiar(s.conteoCierre))
            }
        }
    }

    // Máximo por denominación (en centavos) que se puede llevar: la `cantidad` confirmada en
    // `detalleEfectivoCierre`, con 0 para las denominaciones que no aparecen. Sin detalle
    // confirmado no hay máximos.
    fun maximosDejado(): Map<Long, Int> {
        val confirmado = _uiState.value.formCerrar.detalleEfectivoCierre ?: return emptyMap()
        val base = confirmado.associate { it.denominacion.aCentavos() to it.cantidad }
        // Every listed denomination gets a key, with 0 when it was not confirmed. Confirmed
        // amounts outside the list are dropped. If one amount repeats, its last quantity wins.
        return DENOMINACIONES_GT.associate { den -> den.cents to (base[den.cents] ?: 0) }
    }

    // ── Modo "Llevar efectivo" ──────────
    /**
     * ¿Está activo el modo "Llevar efectivo" y hay un detalle confirmado del cierre contra el cual
     * complementar?
     */
    fun modoLlevarEfectivo(): Boolean =
        _uiState.value.modoLlevarCierre && _uiState.value.formCerrar.detalleEfectivoCierre != null

    fun cambiarModoLlevar(llevar: Boolean) {
        val s = _uiState.value
        val maximos = maximosDejado()
        // Each denomination becomes its maximum minus the amount left, and zero results are
        // dropped. Example: maximum 5 and 2 left gives 3; maximum 5 and 5 left drops the key. With
        // no confirmed closing detail the maximums are empty, so this is empty too.
        val nuevoConteoDejado = if (s.formCerrar.detalleEfectivoDejado != null) {
            // Convierte el conteo dejado en su complemento respecto del máximo por denominación,
            // conservando solo las denominaciones con cantidad positiva.
            maximos.mapValues { (den, max) -> max - (s.conteoDejado[den] ?: 0) }.filterValues { it > 0 }
        } else {
            // Sin dejado registrado, el conteo empieza vacío.
            emptyMap()
        }
        _uiState.update { it.copy(modoLlevarCierre = llevar, conteoDejado = nuevoConteoDejado) }
    }

    /** Confirma el conteo DE CIERRE y vuelve al FORM. */
    fun usarConteoCierre() {
        val s = _uiState.value
        val detalle = detalleDeConteo(s.conteoCierre)
        // The maximums for the left-behind count come from this detail. A different detail makes
        // the earlier left-behind detail and count stale, so both are cleared.
        val cambio = detalle != s.formCerrar.detalleEfectivoCierre
        updateFormCerrar { f ->
            f.copy(
                montoCierreCents       = totalConteo(s.conteoCierre),
                detalleEfectivoCierre  = detalle,
                detalleEfectivoDejado  = if (cambio) null else f.detalleEfectivoDejado,
                montoError             = null,
            )
        }
        // Si cambió lo contado, el conteo del dejado se recuenta de cero.
        if (cambio) {
            _uiState.update { it.copy(conteoDejado = emptyMap()) }
        }
        // Called only after the form holds the new amounts and details.
        sincronizarTrasladoCierre()
        // The step returns to FORM only after everything else is updated.
        _uiState.update { it.copy(pasoCierre = PasoCierre.FORM) }
    }

    /**
     * Confirma el conteo DE LO QUE DEJA/ENTREGA, lo pasa al form de cierre y vuelve al FORM.
     */
    fun usarConteoDejado() {
        val s = _uiState.value
        val detalle = detalleDeConteo(s.conteoDejado)
        // "Llevar efectivo" → complemento respecto de los máximos; si no, el total contado.
        val (monto, detalleFinal) =
            if (modoLlevarEfectivo()) complementoDejado(maximosDejado(), s.conteoDejado)
            else Pair(totalConteo(s.conteoDejado), detalle)
        updateFormCerrar {
            it.copy(
                montoDejadoCents      = monto,
                detalleEfectivoDejado = detalleFinal,
            )
        }
        sincronizarTrasladoCierre()
        _uiState.update { it.copy(pasoCierre = PasoCierre.FORM) }
    }

    // ── Form cerrar caja ─────────────────────────────────────────────────────

    /** Desglose de lo que se QUEDA como fondo del siguiente turno. */
    private fun complementoDejado(contadoEnCierre: Map<Long, Int>, llevado: Map<Long, Int>): Pair<Long, List<DetalleEfectivoItem>> {
        // Denominations taken in full or over-taken are dropped instead of going negative, e.g.
        // counted {100: 5} and taken {100: 2} leave {100: 3}.
        val restante = contadoEnCierre.mapValues { (den, e) ->
            e - (llevado[den] ?: 0)
        }.filterValues { it > 0 }
        return totalConteo(restante) to detalleDeConteo(restante)
    }

    fun digitarMontoCierre(cents: Long?) = updateFormCerrar {
        it.copy(montoCierreCents = cents, montoError = null)
    }.also { sincronizarTrasladoCierre() }

    // Digitar lo dejado también sincroniza el traslado automático.
    fun digitarMontoDejado(cents: Long?) = updateFormCerrar {
        it.copy(montoDejadoCents = cents, montoError = null)
    }.also { sincronizarTrasladoCierre() }

    fun updateObservacionesCierre(v: String) = updateFormCerrar { it.copy(observacionesCierre = v) }

    fun updateMotivoAdmin(v: String) = updateFormCerrar { it.copy(motivoAdmin = v) }

    fun agregarTraslado() = updateFormCerrar {
        it.copy(
            traslados = it.traslados + TrasladoCierreFormItem(),
        )
    }

    fun eliminarTraslado(uid: String) = updateFormCerrar {
        it.copy(
            traslados = it.traslados.filterNot { t -> t.uid == uid },
        )
    }

    fun updateTraslado(uid: String, transform: (TrasladoCierreFormItem) -> TrasladoCierreFormItem) =
        updateFormCerrar {
            it.copy(
                traslados = it.traslados.map { t -> if (t.uid == uid) transform(t) else t },
            )
        }

    /**
     * Auto-sincroniza el traslado de cierre: lo contado en el cierre menos lo DEJADO en vivo,
     * menos los traslados manuales. Solo crea/actualiza/quita su propia fila
     * ([TRASLADO_AUTO_UID]); las del usuario quedan intactas. Mientras falte lo contado o lo
     * dejado no se materializa ninguna cifra.
     */
    private fun sincronizarTrasladoCierre() =
        updateFormCerrar(::recalcularTrasladoAuto)

    // El dejado se usa tal cual se digitó: puede ser 0 y eso es válido; sin él no se calcula monto.
    // La fila automática nueva se siembra con una descripción por defecto.
    internal fun recalcularTrasladoAuto(form: CerrarCajaFormState): CerrarCajaFormState {
        // Example: counted 50000, left 20000 and manual transfers 10000 give an automatic row of
        // 20000 cents; a result of zero or less removes the row.
        val contado = form.montoCierreCents
        val dejado = form.montoDejadoCents
        val anterior = form.traslados.find { it.uid == TRASLADO_AUTO_UID }
        val sinAuto = form.traslados.filterNot { it.uid == TRASLADO_AUTO_UID }
        // Only rows with a valid amount count toward the manual total; the automatic row is
        // excluded, so its previous amount never reduces itself.
        val manual = sinAuto.sumOf { it.montoValido ?: 0L }
        val monto = if (contado != null && dejado != null) {
            (contado - dejado - manual).takeIf { it > 0 }
        } else {
            null
        }
        val nuevos = if (monto != null) {
            // Reusing the existing row keeps fields the user already set on it, such as the
            // destination or description; only the amount is replaced.
            val base = anterior ?: TrasladoCierreFormItem(
                TRASLADO_AUTO_UID,
                descripcion = "Traslado de cierre de caja"
            )
            sinAuto + base.copy(montoCents = monto)
        } else {
            sinAuto
        }
        return form.copy(traslados = nuevos)
    }

    // Saldo esperado al cierre según el resumen del turno, en centavos (null si no hay resumen).
    private fun getSaldoEsperadoCierreCents(): Long? = _uiState.value.resumenCierre?.montoCierreCalculado?.aCentavos()

    fun solicitarConfirmacionCierre() {
        val esAdmin = _uiState.value.cierreAdmin != null
        // Only non-admin closings are blocked while sales are still unsent; an admin closing skips
        // this check.
        if (!esAdmin && _uiState.value.ventasSinSubir > 0) {
            _uiState.update { it.copy(mostrarVentasSinSubir = true) }
            return
        }
        val form = _uiState.value.formCerrar.validar(getSaldoEsperadoCierreCents(), esAdmin)
        _uiState.update { it.copy(formCerrar = form) }
        if (form.esValido(esAdmin)) _uiState.update { it.copy(mostrarConfirmarCierre = true) }
    }

    fun cancelarConfirmacionCierre() = _uiState.update { it.copy(mostrarConfirmarCierre = false) }

    fun confirmarCierre() {
        val st = _uiState.value
        val id = st.cierreAperturaId ?: return
        val esAdmin = st.cierreAdmin != null
        // Blocks a second submit while one is in flight; isSubmitting is reset in finalmente on
        // both success and failure.
        if (st.isSubmitting) return
        // Validation is repeated here because the form or the expected balance may have changed
        // since the confirmation was requested.
        val form = st.formCerrar.validar(getSaldoEsperadoCierreCents(), esAdmin)
        if (!form.esValido(esAdmin)) {
            _uiState.update { it.copy(formCerrar = form, mostrarConfirmarCierre = false) }
            return
        }
        // The non-null assertions rely on esValido having passed for the form and on each transfer
        // passing its own esValido.
        val montoTotal = centavosADecimal(form.montoCierreCents!!)
        val trasladosReq = form.traslados.filter { it.esValido }.map {
            TrasladoCierreRequest(
                fuenteDestinoId = it.fuenteDestinoId!!,
                monto = centavosADecimal(it.montoValido!!),
                descripcion = it.descripcion.trim().ifBlank { null }
            )
        }
        // Lo dejado para el siguiente turno (cero si no se digitó).
        val montoDejadoDecimal = centavosADecimal(form.montoDejadoCents ?: 0L)

        // Setting isSubmitting before launching closes the window for a double confirmation.
        _uiState.update { it.copy(isSubmitting = true, mostrarConfirmarCierre = false) }
        val operacion = if (esAdmin) "cerrarTurnoAdmin" else "cerrarTurno"
        ejecutarOperacion(true, operacion = operacion, alExito = { ticket ->
            _uiState.update {
                it.copy(
                    isSubmitting = false,
                    mostrarConfirmarCierre = false,
                )
            }
            confirmarCierreExito(ticket, montoDejadoDecimal, form, esAdmin)
        }, alError = { e ->
            // Límite del plan excedido: además del aviso se muestra el diálogo de error.
            if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
            avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank {
                if (esAdmin) "No se pudo cerrar el turno administrativamente."
                else "No se pudo cerrar el turno."
            }))
        }, finalmente = { _uiState.update { it.copy(isSubmitting = false) } }) {
            cerrarCajaEnServidor(esAdmin, id, montoTotal, form, montoDejadoDecimal, trasladosReq)
        }
    }

    /** Nombre y apellido del usuario de la sesión (JWT), o null si quedan vacíos. */
    internal fun nombreUsuarioSesion(): String? {
        val claims = sessionManager.userInfo.value
        if (claims != null) {
            // With both parts null this is " ", which trims to empty and falls through to null.
            val nombre = "${claims.userName ?: ""} ${claims.userLastName ?: ""}".trim()
            if (nombre.isNotBlank()) return nombre
        }
        return null
    }

    val tieneImpresora: Boolean get() = impresora?.configurada() == true

    /** Imprime el comprobante de cierre si hay impresora configurada y no se está imprimiendo ya. */
    fun imprimirComprobanteCierre() {
        val datos = _uiState.value.comprobanteCierre ?: return
        val imp = impresora ?: return
        // The flag is set synchronously before the coroutine starts, so a second tap returns here
        // instead of printing twice.
        if (_uiState.value.imprimiendoCierre || !imp.configurada()) return
        _uiState.update { it.copy(imprimiendoCierre = true, errorImpresionCierre = null) }
        viewModelScope.launch {
            val resultado = imp.imprimirCierreTurno(datos)
            _uiState.update {
                it.copy(
                    imprimiendoCierre = false,
                    impresionCierreOk = resultado.isSuccess,
                    errorImpresionCierre = resultado.exceptionOrNull()?.message
                )
            }
        }
    }

    /** Cierra el resumen, reinicia el estado del cierre y recarga el listado de cajas en silencio. */
    fun finalizarCierre() {
        // Every closing field is reset so the next close starts at the form step with
        // per-denomination counting.
        _uiState.update {
            it.copy(
                aperturaActiva = null,
                pantalla = MiCajaPantalla.ESTACIONES,
                formCerrar = CerrarCajaFormState(),
                cierreAperturaId = null,
                resumenCierre = null,
                pasoCierre = PasoCierre.FORM,
                conteoCierre = emptyMap(),
                conteoDejado = emptyMap(),
                modoLlevarCierre = true,
                comprobanteCierre = null,
                imprimiendoCierre = false,
                impresionCierreOk = false,
                errorImpresionCierre = null,
                mostrarConfirmarCierre = false,
                isSubmitting = false
            )
        }
        avisar(OverlayMessages.aperturaCajaCerrada())
        loadCajas(silencioso = true)
    }

    /** Indica si al terminar el cierre hay que cerrar la sesión (no aplica a cierres hechos por un admin). */
    fun debeCerrarSesionAlTerminar(): Boolean {
        // A close made by an admin never ends the session, even when logoutAlCerrarTurno is set.
        return _uiState.value.logoutAlCerrarTurno && _uiState.value.cierreAdmin == null
    }

    // Copia del conteo con la cantidad de una denominación; una cantidad <= 0 la quita.
    private fun Map<Long, Int>.conCantidad(cents: Long, cantidad: Int): Map<Long, Int> =
        toMutableMap().apply {
            // A count of zero or less drops the key, so the map holds only positive quantities;
            // e.g. {500=2} with (500, 0) gives {}.
            if (cantidad <= 0) remove(cents) else put(cents, cantidad)
        }
}

// Marcador del traslado que AperturaCajaViewModel.recalcularTrasladoAuto materializa y mantiene vivo.
private const val TRASLADO_AUTO_UID = "__dejado_siguiente_turno__"
