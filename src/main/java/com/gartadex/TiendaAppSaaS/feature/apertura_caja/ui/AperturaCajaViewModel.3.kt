package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel de la pantalla de apertura de caja.
 */
class AperturaCajaViewModel(
    private val repository: AperturaCajaRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(AperturaCajaUiState())

    private var abrirKey: String? = null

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
                            estado = if (pausar) "PAUSADA" else "ABIERTA",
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
            if (pausar) repository.pausarTurno(apertura.id) else repository.reanudarTurno(apertura.id)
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
                screen = MiCajaPantalla.ABRIR,
                formAbrir = if (previa) it.formAbrir else AbrirCajaFormState(caja.id, caja.nombre),
                editandoAbrir = PasoAbrir.FORM,
                formEditError = null,
                skipMontoInicial = null,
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
}
