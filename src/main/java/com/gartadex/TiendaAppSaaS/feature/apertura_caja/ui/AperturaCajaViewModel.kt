package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.DeviceMode
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.TurnosEnVivo
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.VentasSinSubirCierre
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.datetime.LocalDateTime

class AperturaCajaViewModel(
    private val repository: AperturaCajaRepository,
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

    private val _uiState = MutableStateFlow(AperturaCajaUiState())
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
    private var cajaPrincipalDisponible = false
    private var recargaResumenJob: Job? = null
    private var cierreCajaId: Long? = null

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
                        it.aperturaActiva?.estado,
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
                // Only emissions that report a change trigger sincronizar. A false value is
                // ignored.
                gate.observarTransicionesProceso()
                    .collect { algoCambio ->
                        if (algoCambio) gate.sincronizar()
                    }
            }
            viewModelScope.launch {
                // Every sync-state emission runs gatilloSync, with no filtering or dedup here.
                gate.estadoSync
                    .collect { gatilloSync(gate) }
            }
        }

        panelAlVolver = true
    }

    /** Este dispositivo opera en modo POS. */
    private val esModoPos get() =
        DeviceMode.from(authPreferences.state.value.deviceMode) == DeviceMode.POS

    val puedeAbrirCaja: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            AppRole.CAJERO, AppRole.GERENTE, AppRole.ADMIN,
            permissions = arrayOf(AppPermission.CAJA_ABRIR),
        )

    val puedeCerrarCaja: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            AppRole.CAJERO, AppRole.GERENTE, AppRole.ADMIN,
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
                it.copy(sinAcceso = true)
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

    /** Emite el mensaje por el bus global, si hay uno. */
    private fun avisar(mensaje: UiMessage) {
        uiMessageBus?.emit(mensaje)
    }

    companion object {
        private val TAGS_SALDO_CIERRE = setOf(
            "GASTO_REGISTRADO",
            "MOVIMIENTO_REGISTRADO",
            "VENTA_COMPLETADA",
            "VENTA_ANULADA",
        )
        private const val UID_TRASLADO_DEJADO = "__dejado_siguiente_turno__"
        const val MAX_OBSERVACIONES = 500
    }
}
