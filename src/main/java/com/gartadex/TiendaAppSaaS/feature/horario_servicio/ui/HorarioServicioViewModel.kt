package com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.touchlab.kermit.Logger

import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.EventoGeneral
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.GeneralEnVivo
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.request.OtorgarExtensionRequest
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.response.EstadoHorarioResponse
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioCalculator
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioLocal
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioRepository

import java.util.concurrent.CancellationException

import kotlin.uuid.Uuid

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * VM global alcanzable desde cualquier pantalla autenticada:
 * * calcula el bloqueo localmente (reloj de la empresa, sin esperar al
 * servidor) y mantiene la UI al día.
 * * garantiza el bloqueo instantáneo: un job recalcula el estado local
 * cada [TICK_MS], de modo que la puerta cierra sola al llegar la hora
 * de salida aunque no haya pantalla que repinte ni evento que llegue.
 *
 * También sostiene la escucha en vivo de los eventos de la empresa, que
 * recibe solo por la interfaz [GeneralEnVivo].
 *
 * Basta llamar [iniciar] al entrar a la app; las llamadas siguientes no tienen efecto.
 */
class HorarioServicioViewModel(
    private val repository: HorarioServicioRepository,
    private val sessionManager: SessionManager,
    private val generalEnVivo: GeneralEnVivo
) : ViewModel() {

    private val _uiState = MutableStateFlow(HorarioServicioUiState())
    val uiState: StateFlow<HorarioServicioUiState> = _uiState.asStateFlow()

    /** Última restricción conocida del backend; base del recálculo local. */
    private var cache = HorarioServicioLocal()

    /** Si la sesión tiene rol de administrador. */
    private val esAdmin: Boolean
        get() = sessionManager.hasRole(AppRole.ADMIN)

    /**
     * Zona horaria de la empresa para fechar [ahoraEmpresa].
     * Si aún no hay claims, cae a America/Guatemala.
     */
    private val zona: String
        get() = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"

    private var iniciado = false
    private var sse: Job? = null

    /** Idempotente: pedir el estado al servidor, arrancar el reloj y escuchar en vivo. */
    fun iniciar() {
        if (iniciado) return
        iniciado = true
        refrescarDesdeServidor()

        // Reloj de bloqueo: cada TICK_MS recalcula la puerta; al pasar la hora de
        // salida la UI se protege sola aunque nadie toque la pantalla.
        viewModelScope.launch {
            while (isActive) {
                // The delay comes first, so the first local recompute happens after 30 s. Until
                // then the state comes from the initial server refresh.
                delay(TICK_MS)
                recomputar()
                // Se refresca del servidor mientras se está bloqueado por horario o en el turno extra.
                val st = _uiState.value
                // While locked or in turno extra, the server is polled once per tick (every 30 s),
                // so approvals and mode changes arrive even without a live event.
                if (st.bloqueado || st.modoTurno != null) refrescarDesdeServidor()
            }
        }

        // Cambios en vivo (vía interfaz GeneralEnVivo).
        escucharSse()
    }

    /** Re-evalúa el bloqueo local con el reloj actual de la empresa; al bloquearse pide el estado al servidor. */
    private fun recomputar() {
        val ahora = ahoraEmpresa(zona)
        val estabaBloqueado = _uiState.value.bloqueado
        val bloqueado = HorarioServicioCalculator.estaBloqueado(cache, esAdmin, sessionManager.roles.value.isNotEmpty(), ahora)
        _uiState.update {
            it.copy(
                bloqueado = bloqueado,
                mensaje = HorarioServicioCalculator.mensajeBloqueo(cache, ahora))
        }
        // The server is asked only on the transition from unlocked to locked, not on every tick
        // that stays locked.
        if (bloqueado && !estabaBloqueado) refrescarDesdeServidor()
    }

    /**
     * Suscribe al stream de la empresa (una sola conexión, un solo lector) y
     * delega cada evento; reconecta si el stream terminó. Una baja de
     * permisos es terminal: reconectar no lo arregla, así que corta.
     */
    private fun escucharSse() {
        // This cancels any previous reader, so two collectors never process the same events.
        sse?.cancel()
        sse = viewModelScope.launch {
            while (isActive) {
                // This is reset on each connection. Only a permission error seen during that
                // connection stops the retries.
                var reintentar = true
                generalEnVivo.escuchar().collect { evento ->
                    when (evento) {
                        is EventoGeneral.Cambio -> atenderCambio(evento)
                        is EventoGeneral.Error -> if (evento.sinPermiso) reintentar = false
                        else -> Unit // Otros eventos no cambian la UI.
                    }
                }
                // After this break the stream is never reopened, because iniciar returns early
                // once iniciado is set.
                if (!reintentar) break // Sin permiso, no hay nada que reintentar.
                delay(5_000) // El stream terminó: volver a intentar en 5 s.
            }
        }
    }

    /** Decide qué hacer con un cambio en vivo según su tag. */
    internal fun atenderCambio(evento: EventoGeneral.Cambio) {
        when (evento.tag) {
            // El admin aprobó: si es para MÍ, el bloqueo desaparece al instante.
            "HORARIO_EXTENSION_APROBADA" -> {
                val miId = sessionManager.userInfo.value?.usuarioEmpresaId
                // A null referenciaId counts as addressed to everyone, so every session that
                // receives it refreshes. Only a matching usuarioEmpresaId narrows it to one user.
                val paraMi = evento.referenciaId == null || evento.referenciaId == miId
                if (paraMi) refrescarDesdeServidor()
            }
            // Alguien pidió tiempo: solo el admin ve el aviso.
            "HORARIO_EXTENSION_SOLICITADA" -> if (esAdmin) {
                _uiState.update {
                    it.copy(
                        avisoSolicitudAdmin = evento.mensaje.orEmpty(),
                        avisoSolicitudUsuarioId = evento.referenciaId)
                }
            }
            // Otros tags del evento son de otro dominio: el horario los ignora.
        }
    }

    /** Lee la fuente de verdad del servidor y recalcula. */
    fun refrescarDesdeServidor() {
        viewModelScope.launch {
            try {
                aplicarEstado(repository.obtenerEstado())
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic catch below does not swallow the scope's
                // shutdown.
                throw e
            } catch (e: Exception) {
                Logger.w(tag = TAG) { "No se pudo refrescar el horario de servicio: ${e.message}" }
            }
        }
    }

    /** Pide una extensión al admin; ignora llamadas mientras otra solicitud está en curso. */
    fun solicitarExtension() {
        // The flag is set synchronously before launching, so a second call in the same frame
        // returns here.
        if (_uiState.value.solicitandoExtension) return
        _uiState.update { it.copy(solicitandoExtension = true, errorSolicitud = null) }
        viewModelScope.launch {
            try {
                aplicarEstado(repository.solicitarExtension())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e(tag = TAG) { "Error al solicitar extensión: ${e.message}" }
                _uiState.update { it.copy(errorSolicitud = "No se pudo enviar la solicitud. Intenta de nuevo.") }
            } finally {
                _uiState.update { it.copy(solicitandoExtension = false) }
            }
        }
    }

    /**
     * El admin desbloquea al usuario en aviso. El botón del modal ya es el toque
     * humano; esto envía el perdón ligado a ese usuario. Double-tap filtrado;
     * idempotente por la llave; si falla, se conserva el aviso para reintentar.
     */
    private var aprobando = false

    fun aprobarExtension() {
        if (aprobando) return
        aprobando = true
        // Each call generates a fresh key, so a tap after a failure sends a different key.
        val key = Uuid.random().toString()
        // Perdón ligado al usuario en aviso (puede ser null si ya no hay aviso).
        val objetivo = _uiState.value.avisoSolicitudUsuarioId
        viewModelScope.launch {
            try {
                repository.otorgarExtension(key, OtorgarExtensionRequest(objetivo))
                // It is cleared only on success. On failure the notice stays so the admin can tap
                // again.
                _uiState.update { it.copy(avisoSolicitudAdmin = null, avisoSolicitudUsuarioId = null) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e(tag = TAG) { "Error al otorgar extensión: ${e.message}" }
            } finally {
                // The flag is released on success, error or cancellation alike.
                aprobando = false
            }
        }
    }

    /** Cierra el aviso sin aprobar (el admin decide no perdonar). */
    fun descartarAvisoAdmin() = _uiState.update { it.copy(avisoSolicitudAdmin = null, avisoSolicitudUsuarioId = null) }

    /** Traslada la respuesta del backend al caché + estado de UI y recalcula. */
    private fun aplicarEstado(e: EstadoHorarioResponse) {
        // extensionExpira is kept only when the extension is active. A missing restringido means
        // unrestricted and a missing tolerance means 0 minutes.
        cache =
            HorarioServicioLocal(
                restringido = e.restringido ?: false,
                inicio1 = e.horarioInicio1,
                fin1 = e.horarioFin1,
                inicio2 = e.horarioInicio2,
                fin2 = e.horarioFin2,
                extensionExpira = if (e.extensionActiva == true) e.extensionExpira else null,
                dias = e.horarioDias?.toSet(),
                toleranciaMin = e.toleranciaMin ?: 0,
                // Hay turno extra permitido cuando el servidor reporta un modo de turno.
                turnoAbierto = e.modoTurno != null,
            )
        // Solo el admin tiene aviso pendiente; refrescar NO pisa uno ya recibido en vivo.
        val pendiente = if (esAdmin) e.solicitudesPendientes?.firstOrNull() else null
        _uiState.update {
            it.copy(
                solicitudPendiente = e.solicitudPendiente ?: false,
                avisoSolicitudAdmin = it.avisoSolicitudAdmin ?: pendiente?.nombre,
                avisoSolicitudUsuarioId = if (it.avisoSolicitudAdmin != null) it.avisoSolicitudUsuarioId else pendiente?.usuarioEmpresaId,
                // TURNO EXTRA: modo gestionado por el servidor; la UI solo lo refleja.
                modoTurno = e.modoTurno,
                minutosGraciaRestantes = e.minutosGraciaRestantes)
        }
        // This recalculates against the new cache and may trigger another refresh if it just
        // became locked.
        recomputar()
    }

    private companion object {
        const val TAG = "HorarioServicioVM"

        /** Cadencia del reloj de bloqueo local. */
        const val TICK_MS: Long = 30_000L
    }
}
