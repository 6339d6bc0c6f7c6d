package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.request.RegistrarAbonoPrestamoRequest
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class PrestamosViewModel(

    private val repository: PrestamoRepository,

    internal val _uiState: MutableStateFlow<PrestamosUiState> = MutableStateFlow(PrestamosUiState())
) : BaseViewModel(){

    /** Clave de idempotencia del abono en curso; se reutiliza en los reintentos. */
    private var uuidSyncAbono: String? = null

    /** Abre la sección para registrar un nuevo abono. */
    fun abrirRegistrarAbono() {
        if (!puedeAbonar || _uiState.value.detalle == null || bloqueadoPorEnvio()) return

        // Each newly opened abono starts without a key, so it cannot reuse the key of a previous
        // abono that was already registered.
        uuidSyncAbono = null
        _uiState.update {
            it.copy(
                panelActivo = PrestamoPanelMode.REGISTRAR_ABONO,
                abonoForm = AbonoFormState(fechaAbono = hoy()),
                abonoAConfirmar = null
            )
        }
        // Runs after the form reset, so the sources load into the fresh form rather than the
        // previous one.
        cargarFuentesDinero()
    }

    /** Actualiza el formulario editable del próximo abono. */
    fun updateAbonoForm(transform: (AbonoFormState) -> AbonoFormState) {
        _uiState.update { it.copy(abonoForm = transform(it.abonoForm)) }
    }

    /**
     * Valida el formulario contra el saldo pendiente y, si es válido, lo deja
     * esperando confirmación antes de consumir el endpoint.
     */
    fun registrarAbono() {
        val detalle = _uiState.value.detalle ?: return
        val validado = _uiState.value.abonoForm.validar(detalle.saldoPendiente)

        // The validated form is stored even when invalid, so the field errors reach the UI.
        _uiState.update { it.copy(abonoForm = validado) }
        if (!validado.esValido(detalle.saldoPendiente)) return

        _uiState.update {
            it.copy(
                abonoAConfirmar = AbonoAConfirmar(
                    form = validado,
                    checkSaldarTotal = false
                )
            )
        }
    }

    /**
     * Toma el saldo completo como monto a aplicar y deja que el flujo siga por la
     * confirmación normal antes de consumir el endpoint.
     */
    fun saldarTotal() {
        val detalle = _uiState.value.detalle ?: return
        // Convierte el saldo pendiente a centavos.
        val montoCents = aCentavos(detalle.saldoPendiente)
        // A zero or negative balance leaves nothing to settle, so no confirmation is opened.
        if (montoCents <= 0L) return

        val form = _uiState.value.abonoForm
            .copy(montoCents = montoCents)
            .validar(detalle.saldoPendiente)
        _uiState.update { it.copy(abonoForm = form) }
        if (!form.esValido(detalle.saldoPendiente)) return

        _uiState.update {
            it.copy(
                abonoAConfirmar = AbonoAConfirmar(
                    form = form,
                    checkSaldarTotal = true
                )
            )
        }
    }

    /** Cierra el dialog de confirmación de abono. */
    fun cerrarDialogAbono() {
        // The dialog stays open while a request is in flight, so its result still has a place to
        // show.
        if (_uiState.value.abonoAConfirmar?.isSubmitting == true) return
        _uiState.update { it.copy(abonoAConfirmar = null) }
    }

    /**
     * Confirma el abono pendiente y lo envía al backend con una clave de
     * idempotencia que se conserva hasta que el registro tenga éxito.
     */
    @OptIn(ExperimentalUuidApi::class)
    fun confirmarAbono() {
        val detalle = _uiState.value.detalle ?: return
        val pendiente = _uiState.value.abonoAConfirmar ?: return
        // Ignores repeated confirms while the first request is still pending.
        if (pendiente.isSubmitting) return
        val form = pendiente.form
        // Reutiliza la clave existente o genera una nueva y la guarda en el VM.
        val key = uuidSyncAbono ?: Uuid.random().toString().also { uuidSyncAbono = it }

        val request = RegistrarAbonoPrestamoRequest(
            monto = form.monto,
            fechaAbono = form.fechaAbono,
            afectaCaja = form.afectaCaja,
            fuenteDineroId = form.fuenteDineroId.takeIf { form.afectaCaja },
            nota = form.nota.trim().ifBlank { null },
            idempotencyKey = key
        )
        // isSubmitting is set before the call starts, which blocks double submission and closing
        // the dialog.
        _uiState.update {
            it.copy(abonoAConfirmar = pendiente.copy(isSubmitting = true, mensaje = null))
        }

        // Only onSuccess clears the key, so after an error or a busy rejection the retry sends the
        // same idempotency key.
        ejecutarOperacion(
            bloquear = true,
            operacion = "registrarAbonoPrestamo",
            onSuccess = { actualizado ->
                uuidSyncAbono = null
                avisar(OverlayMessages.abonoPrestamoRegistrado())
                _uiState.update {
                    it.copy(
                        abonoAConfirmar = null,
                        abonoForm = AbonoFormState()
                    )
                }
                mostrarDetalleActualizado(actualizado)
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // Plan limit errors also open the error dialog, in addition to the inline
                    // message and the overlay.
                    mostrarDialogError(e)
                }
                val mensaje = e.mensaje.ifBlank { "No se pudo registrar el abono" }
                _uiState.update {
                    it.copy(
                        abonoAConfirmar = it.abonoAConfirmar?.copy(
                            isSubmitting = false,
                            mensaje = mensaje
                        )
                    )
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            // Se invoca cuando ya hay otra operación en curso.
            onOcupado = {
                _uiState.update {
                    // Resets isSubmitting because the request never started, so the user can
                    // confirm again.
                    it.copy(
                        abonoAConfirmar = it.abonoAConfirmar?.copy(
                            isSubmitting = false,
                            mensaje = "Hay otra operación en curso"
                        )
                    )
                }
            }
        ) {
            repository.registrarAbono(detalle.id, request)
        }
    }
}
