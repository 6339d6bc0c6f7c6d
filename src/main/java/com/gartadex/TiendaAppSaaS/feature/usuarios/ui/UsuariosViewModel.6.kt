package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.CambiarEstadoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.EmitirCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CifradoCredencialQr
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class UsuariosViewModel(
    private val repository: UsuarioRepository,
    private val feedbackSoundPlayer: FeedbackSoundPlayer?,
    private val credencialRepository: CredencialFisicaRepository?,
    private val cifradoQr: CifradoCredencialQr?
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UsuariosUiState())

    fun confirmarReemplazoCredencial() {
        _uiState.update { it.copy(mostrarConfirmacionReemplazo = false) }
        emitirCredencial()
    }

    @OptIn(ExperimentalUuidApi::class)
    private fun emitirCredencial() {
        // Without the optional dependencies or a selected user, this returns before setting the
        // busy flag.
        val repo = credencialRepository ?: return
        val cifrado = cifradoQr ?: return
        val u = _uiState.value.selectedItem ?: return
        // A fresh random key is generated on every call, so repeating the confirmation sends a
        // different key each time.
        val key = Uuid.random().toString()
        // Eight uppercase hex characters from a random UUID with dashes removed, e.g. "3f2a9c1e-…"
        // becomes "3F2A9C1E".
        val codigoCorto = Uuid.random().toString().replace("-", "").take(8).uppercase()
        _uiState.update { it.copy(isGenerandoCredencial = true) }
        ejecutarOperacion(
            mostrarCarga = true,
            operacion = "emitirCredencial",
            onSuccess = { tarjeta ->
                abrirDisenador(u, tarjeta, cifrado)
                feedbackSoundPlayer?.play(FeedbackSound.EXITO)
                cargarCredencial()
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // Only the plan-limit error opens a dialog. The overlay message below is shown
                    // for every error.
                    mostrarDialogError(e)
                }
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo generar la credencial." }))
                cargarCredencial()
            },
            onFinally = {
                _uiState.update { it.copy(isGenerandoCredencial = false) }
            }
        ) {
            // Revoke the employee's current credentials before issuing the new one
            credencialesVigentes(repo.listarPorEmpleado(u.usuarioEmpresaId)).forEach {
                repo.cambiarEstado(
                    it.id,
                    CambiarEstadoCredencialRequest("REVOCADA", "Reemplazada por credencial nueva")
                )
            }
            repo.emitirCredencial(key, EmitirCredencialRequest(u.usuarioEmpresaId, "DUAL", codigoCorto))
        }
    }

    fun visualizarCredencial() {
        val repo = credencialRepository ?: return
        val cifrado = cifradoQr ?: return
        val u = _uiState.value.selectedItem ?: return
        // Generating and loading share the isGenerandoCredencial flag, so this refuses to start
        // while either is running.
        if (_uiState.value.isGenerandoCredencial) return
        _uiState.update { it.copy(isGenerandoCredencial = true) }
        ejecutarOperacion(
            mostrarCarga = false,
            operacion = "tarjetaCredencial",
            onSuccess = { tarjeta ->
                abrirDisenador(u, tarjeta, cifrado)
            },
            onError = { e ->
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo cargar la credencial." }))
            },
            onFinally = {
                _uiState.update { it.copy(isGenerandoCredencial = false) }
            }
        ) {
            repo.obtenerTarjetaVigente(u.usuarioEmpresaId)
        }
    }
}
