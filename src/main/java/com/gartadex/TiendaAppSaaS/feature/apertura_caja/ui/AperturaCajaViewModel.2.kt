package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.TurnosEnVivo
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel del módulo de apertura de caja.
 *
 * Centraliza los estados de carga, selección y turnos en vivo de la apertura de caja.
 */
class AperturaCajaViewModel(
    private val repository: AperturaCajaRepository,
    /** Stream de turnos en vivo; sin él no se abre el canal SSE. */
    private val turnosEnVivo: TurnosEnVivo? = null
) : BaseViewModel() {

    /** Estado que alimenta la pantalla de apertura de caja. */
    private val _uiState = MutableStateFlow(AperturaCajaUiState())

    /** UUID del dispositivo con el que se listan las cajas. */
    private var deviceUuid: String? = null

    // Generaciones: solo la respuesta de la carga más reciente actualiza el estado.
    private var aperturaGeneracion = 0
    private var cajasGeneracion = 0

    private var sseJob: Job? = null
    private var sseIntentos = 0
    private var sseActivo = false

    /**
     * Carga las cajas disponibles para apertura.
     */
    private fun loadCajas(silencioso: Boolean) {
        val ticket = ++cajasGeneracion
        // Precarga silenciosa: refrescos en segundo plano y turnos en vivo no encienden el spinner.
        if (!silencioso) {
            _uiState.update {
                it.copy(isLoadingCajas = true, cajasError = null)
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
                        cajasError = null,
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
                        successMessage = null,
                        errorMessage = mensaje,
                        cajasError = mensaje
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
            _uiState.update { it.copy(pantalla = MiCajaPantalla.SUPERVISION, aperturaSupervisada = caja.aperturaActivaId) }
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
            it.copy(cajaSeleccionadaId = null, aperturaActiva = null, isLoadingApertura = false, aperturaError = null)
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
            it.copy(isLoadingApertura = true, aperturaActiva = conservar, aperturaError = null)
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
                        aperturaError = mensaje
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
            stream.eventos.collect { evento ->
                sseIntentos = 0   // conexión viva: el presupuesto de reintentos vuelve a cero
                reaccionarAnteEventoTurno(evento.tag, evento.referenciaId)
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

}
