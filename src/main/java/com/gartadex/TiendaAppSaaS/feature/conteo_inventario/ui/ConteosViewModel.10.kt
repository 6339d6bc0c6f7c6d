package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel del conteo físico.
 */
class ConteosViewModel(
    private val repository: ConteoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    private var verificacionSiembraJob: Job? = null

    /**
     * Crea el stock de apertura del conteo seleccionado. La clave de
     * idempotencia se genera una vez por envío.
     */
    fun sembrar() {
        val st = _uiState.value.siembra
        // Blocks a second submission while one is in flight or while a lost response is still
        // being checked.
        if (st.isSembrando || st.verificandoId != null || !puedeCerrar) return
        val conteoId = _uiState.value.selectedId ?: return
        // A new key is made on each call, so only retries of this one submission share it.
        val key = Uuid.random().toString()
        // Taken before the request so the check can report when the submission was sent.
        val enviadaEn = Clock.System.now().toEpochMilliseconds()
        _uiState.update { it.copy(siembra = it.siembra.copy(isSembrando = true, error = null)) }
        ejecutarOperacion(
            true,
            nombre = "sembrarConteoInicial",
            onExito = { det: ConteoDetalleResponse ->
                _uiState.update {
                    // The response replaces the detail only if the same count is still selected.
                    it.copy(
                        detalle = if (it.selectedId == conteoId) det else it.detalle,
                        siembra = it.siembra.copy(mostrarConfirmacion = false, isSembrando = false),
                    )
                }
                avisar(OverlayMessages.exitoOperacion("Stock de apertura creado"))
                refresh()
            },
            onError = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // The dialog is shown in addition to the handling below, which still runs.
                    mostrarDialogError(e)
                }
                if (e.statusCode <= 0) {
                    // Sin respuesta del servidor: la siembra pudo haberse procesado igualmente.
                    _uiState.update {
                        it.copy(siembra = it.siembra.copy(mostrarConfirmacion = false, isSembrando = false))
                    }
                    avisar(
                        OverlayMessages.advertencia(
                            "No llegó la confirmación",
                            "La siembra se envió pero se perdió la respuesta. Verificando si se completó.",
                        )
                    )
                    iniciarVerificacionSiembra(conteoId, enviadaEn)
                } else {
                    val mensaje = e.mensaje.ifBlank { "No se pudo sembrar el stock" }
                    _uiState.update {
                        it.copy(
                            siembra = it.siembra.copy(mostrarConfirmacion = false, isSembrando = false, error = mensaje)
                        )
                    }
                    avisar(OverlayMessages.errorOperacion(mensaje))
                    if (_uiState.value.selectedId == conteoId) {
                        // Reloads the detail only if the user has not moved to another count.
                        cargarDetalle(conteoId, true)
                    }
                }
            },
            onOcupado = {
                _uiState.update { it.copy(siembra = it.siembra.copy(isSembrando = false)) }
                avisarOcupado()
            },
        ) {
            repository.sembrar(key, conteoId)
        }
    }

    /**
     * Tras perder la respuesta de la siembra, consulta el conteo cada pocos
     * segundos para saber si ya dejó de estar en borrador.
     */
    private fun iniciarVerificacionSiembra(conteoId: Long, enviadaEn: Long) {
        // Only one check runs at a time; a second lost response reuses the running one.
        if (verificacionSiembraJob?.isActive == true) return
        _uiState.update {
            it.copy(siembra = it.siembra.copy(verificandoId = conteoId, verificandoDesde = enviadaEn))
        }
        verificacionSiembraJob = viewModelScope.launch {
            // At most 40 checks, 3000 ms apart, about 120 seconds in all.
            repeat(40) {
                delay(3000L)
                val detalle = try {
                    repository.obtenerPorId(conteoId)
                } catch (e: CancellationException) {
                    // Rethrown so cancelling the scope stops the loop instead of counting as a
                    // failed check.
                    throw e
                } catch (e: Exception) {
                    null
                } ?: return@repeat
                _uiState.update { s ->
                    if (s.selectedId != conteoId) s else s.copy(detalle = detalle)
                }
                // Any state other than BORRADOR is taken as a completed seeding.
                if (detalle.estado != "BORRADOR") {
                    _uiState.update {
                        it.copy(siembra = it.siembra.copy(verificandoId = null, verificandoDesde = null))
                    }
                    avisar(OverlayMessages.exitoOperacion("La siembra sí se había completado: el stock de apertura ya existe"))
                    refresh()
                    return@launch
                }
            }
            // Reached only when every attempt ended with the count still in draft.
            _uiState.update {
                it.copy(siembra = it.siembra.copy(verificandoId = null, verificandoDesde = null))
            }
            avisar(OverlayMessages.advertencia("La siembra no se completó", "El conteo sigue en borrador. Puedes volver a intentarlo."))
        }
    }
}
