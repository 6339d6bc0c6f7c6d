package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.request.InvitarUsuarioRequest
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.model.UsuarioPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class UsuariosViewModel(
    private val repository: UsuarioRepository,
    private val feedbackSoundPlayer: FeedbackSoundPlayer? = null,
    private val credencialRepository: CredencialFisicaRepository? = null
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UsuariosUiState())
    /**
     * Idempotency key for the pending invite. It survives failed attempts and is cleared only on
     * success, so retrying the same draft resends the same key.
     */
    private var invitarKey: String? = null
    /**
     * Increments on every credential load. A response applies only if its captured value still
     * matches.
     */
    private var credencialGeneracion = 0
    /**
     * Actualiza el borrador de invitación con la [transform] aplicada sobre el estado actual
     * y limpia el error mostrado.
     */
    fun updateInvitarForm(transform: (InvitarFormState) -> InvitarFormState) {
        _uiState.update { it.copy(invitarForm = transform(it.invitarForm), error = null) }
    }

    /**
     * Valida el borrador de invitación y, si es válido, lo envía.
     * Si alguna validación falla, pinta los errores en el formulario y no llama al backend.
     */
    @OptIn(ExperimentalUuidApi::class)
    fun invitarUsuario() {
        val current = _uiState.value
        // Ignores taps while an invite is in flight, so a double tap cannot send two requests.
        if (current.isSubmittingInvite) return
        val form = current.invitarForm.validar()
        // The validated form is stored before the validity check so field errors show even when
        // nothing is sent.
        _uiState.update { it.copy(invitarForm = form) }
        if (!form.esValido()) return

        // A new key is created only when none is pending. After a success the next invite gets a
        // fresh key.
        val idempotencyKey = invitarKey ?: Uuid.random().toString().also { invitarKey = it }
        val request = InvitarUsuarioRequest(
            email = form.email.trim(),
            nombres = form.nombres.trim(),
            apellidos = form.apellidos.trim(),
            rolIds = form.rolIds.toList()
        )

        _uiState.update {
            it.copy(isSubmittingInvite = true, error = null)
        }
        // Locked under "invitarUsuario". If another locked operation holds it, only an error
        // message is shown and no request is made.
        ejecutarOperacion(
            lock = true,
            key = "invitarUsuario",
            call = { repository.invitarUsuario(idempotencyKey, request) },
            onSuccess = { result ->
                invitarKey = null
                _uiState.update {
                    it.copy(inviteResult = result)
                }
                feedbackSoundPlayer?.play(FeedbackSound.EXITO)
                refresh()
            },
            onLockBusy = {
                _uiState.update {
                    it.copy(error = "Hay otra operación en curso")
                }
            },
            onError = { e: BackendException ->
                if(e.codigo == "PLAN_LIMIT_EXCEEDED"){
                    // A plan limit also opens a dialog. There is no return, so the inline error
                    // and the overlay still follow.
                    mostrarDialogError(e)
                }

                val mensaje = e.mensaje.ifBlank { "No se pudo enviar la invitación" }
                _uiState.update {
                    it.copy(error = mensaje)
                }
                avisar(OverlayMessages.errorOperacion(mensaje))
            },
            finally = {
                _uiState.update {
                    // Runs after success and after error, so the submit button never stays
                    // disabled.
                    it.copy(isSubmittingInvite = false)
                }
            }
        )
    }

    /**
     * Cierra el resultado de invitación y hace "click-through" al perfil del usuario recién
     * invitado: selecciona el item en la lista y abre el panel de detalle. Si por algún motivo
     * no tenemos `usuarioEmpresaId`, simplemente cerramos el resultado y volvemos a Idle.
     */
    fun cerrarInviteResult() {
        val usuarioEmpresaId = _uiState.value.inviteResult?.usuarioEmpresaId
        _uiState.update {
            it.copy(
                inviteResult = null,
                invitarForm = InvitarFormState(),
                selectedId = usuarioEmpresaId,
                panelMode = if (usuarioEmpresaId != null) UsuarioPanelMode.DETALLE
                    else UsuarioPanelMode.NONE
            )
        }
        // Reloads the credential for the newly selected user. With no id, the selection is null
        // and the load only resets the credential fields.
        cargarCredencial()
    }

    fun cargarCredencial() {
        val repo = credencialRepository ?: return
        val item = _uiState.value.selectedItem

        // Cada carga sube la generación; las respuestas de cargas anteriores se descartan.
        val generacion = ++credencialGeneracion

        // Leaves credencialCargada false, which makes generarCredencial ignore taps.
        if (item == null || !ofreceCredencial || !item.activo || !item.estadoVinculo) {
            _uiState.update {
                it.copy(
                    credencialCargando = false, credencialActiva = null,
                    credencialCargada = false, credencialError = null,
                )
            }
            return
        }
        _uiState.update {
            it.copy(
                credencialCargando = true, credencialActiva = null,
                credencialCargada = false, credencialError = null,
            )
        }
        // Unlocked, so overlapping loads can run. The generation checks in each callback,
        // including finally, keep an older call from overwriting a newer one's state.
        ejecutarOperacion(
            lock = false,
            key = "credencialUsuario",
            call = { credencialVigente(repo.listarPorEmpleado(item.usuarioEmpresaId)) },
            onSuccess = { credencial ->
                if (generacion != credencialGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        credencialActiva = credencial,
                        credencialCargada = true,
                        credencialCargando = false,
                    )
                }
            },
            onError = { e ->
                if (generacion != credencialGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        credencialActiva = null,
                        credencialCargada = false,
                        credencialCargando = false,
                        snackbarMensaje = OverlayMessages.errorOperacion(
                            e.mensaje.ifBlank { "No se pudo cargar la credencial" }
                        )
                    )
                }
            },
            finally = {
                if (generacion != credencialGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(credencialCargando = false) }
            }
        )
    }

    fun generarCredencial() {
        val s = _uiState.value
        // Evita doble envío: mientras se genera, o sin credencial cargada, el tap se ignora.
        if (s.isGenerandoCredencial || !s.credencialCargada) return
        if (!puedeEmitirCredencial) {
            avisar(OverlayMessages.errorOperacion("No tienes permiso para emitir credenciales."))
            return
        }
        // An existing active credential needs confirmation before it is replaced. Otherwise a
        // credential is issued directly.
        if (s.credencialActiva != null) {
            _uiState.update {
                it.copy(
                    mostrarConfirmReemplazarCredencial = true
                )
            }
        } else {
            emitirCredencial()
        }
    }

    fun cancelarReemplazoCredencial() {
        _uiState.update { it.copy(mostrarConfirmReemplazarCredencial = false) }
    }
}
