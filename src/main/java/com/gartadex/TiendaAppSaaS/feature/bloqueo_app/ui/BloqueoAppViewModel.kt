package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui

import com.gartadex.TiendaAppSaaS.core.preferences.EstadoBloqueoApp
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.DesbloqueoTerminalRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.perfil.domain.PerfilRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel del bloqueo de la app.
 *
 * <p>Solo permite bloquear si el usuario tiene una credencial; el desbloqueo se
 * valida contra el backend con el código que escribe. El estado bloqueado se guarda
 * para sobrevivir a un reinicio. El código acepta hasta 15 caracteres.</p>
 *
 * @property credencialRepository Repositorio de credencial (desbloqueo del terminal).
 * @property perfilRepository     Repositorio del perfil (consulta, al bloquear, si el
 *                                usuario tiene credencial).
 */
class BloqueoAppViewModel(
    private val credencialRepository: CredencialFisicaRepository,
    private val perfilRepository: PerfilRepository,
    private val uiMessageBus: UiMessageBus? = null,
    private val estadoGuardado: EstadoBloqueoApp? = null,
) : BaseViewModel() {

    /**
     * With no saved state the app starts unlocked.
     */
    private val _uiState = MutableStateFlow(BloqueoAppUiState(bloqueado = estadoGuardado?.bloqueada() ?: false))
    val uiState: StateFlow<BloqueoAppUiState> = _uiState.asStateFlow()

    /** Tiene o no una credencial activa; null mientras no se haya consultado. */
    private var tieneCredencial: Boolean? = null

    /**
     * Pulsó "Bloquear App". Si el usuario no tiene credencial se le avisa y NO se
     * bloquea; si la tiene, se bloquea.
     */
    fun bloquear() {
        val estado = _uiState.value
        // Ignores taps while already locked or while the credential check is running, so only one
        // check runs at a time.
        if (estado.bloqueado || estado.preparandoBloqueo) return
        // Only a confirmed true is reused; null or false asks the backend again, so a newly issued
        // credential is picked up.
        if (tieneCredencial == true) {
            aplicarBloqueo()
            return
        }
        // Set before the request so a second tap returns at the guard above.
        _uiState.update { it.copy(preparandoBloqueo = true) }
        ejecutarOperacion(
            mostrarCarga = true,
            nombreOperacion = "bloquearApp",
            operacion = perfilRepository::obtenerMiCredencial,
            alExitoso = { credencial ->
                tieneCredencial = credencial.tieneCredencial
                if (credencial.tieneCredencial) {
                    aplicarBloqueo()
                } else {
                    _uiState.update { it.copy(preparandoBloqueo = false) }
                    uiMessageBus?.emit(
                        OverlayMessages.advertencia(
                            title = "Necesitas una credencial",
                            text = "Para bloquear la app necesitas una credencial activa. Pídela al administrador."
                        )
                    )
                }
            },
            alError = { error ->
                uiMessageBus?.emit(
                    OverlayMessages.advertencia(
                        title = "No se pudo bloquear",
                        text = mensajeError(error.message, "No se pudo verificar tu credencial.")
                    )
                )
            },
            alFinalizar = { _uiState.update { it.copy(preparandoBloqueo = false) } }
        )
    }

    /** Vuelve a mostrar la pantalla de bloqueo y guarda el estado para persistir. */
    private fun aplicarBloqueo() {
        // Saved before the screen changes, so a restart still opens locked.
        estadoGuardado?.guardar(true)
        // Rebuilds the state from scratch, keeping only modoTexto, so the code, message and failed
        // attempt count start empty.
        _uiState.update { BloqueoAppUiState(bloqueado = true, modoTexto = it.modoTexto) }
    }

    /** Marca el bloqueo como levantado en el estado guardado. */
    fun guardarDesbloqueado() {
        estadoGuardado?.guardar(false)
    }

    fun setCodigo(nuevo: String) {
        // Longer input is cut, e.g. 20 characters keep the first 15; any edit clears the previous
        // message.
        _uiState.update { it.copy(codigo = nuevo.take(MAX_CODIGO), error = null) }
    }

    /** Intercambia entre el campo numérico y el alfanumérico, limpiando el código. */
    fun alternarModo() {
        // The code is cleared because the old value may not fit the other field type.
        _uiState.update { it.copy(modoTexto = !it.modoTexto, codigo = "", error = null) }
    }

    /** Desbloquea si el código coincide con la credencial (y el backend lo confirma). */
    fun desbloquear() {
        val estado = _uiState.value
        // Blocks a second request while one is in flight.
        if (estado.verificando) return
        // Normalized before the length check, e.g. " abc123 " becomes "ABC123" (6 characters) and
        // passes.
        val codigo = estado.codigo.trim().uppercase()
        if (codigo.length < MIN_CODIGO) return

        _uiState.update { it.copy(verificando = true, error = null) }
        ejecutarOperacion(
            mostrarCarga = true,
            nombreOperacion = "desbloquearApp",
            operacion = {
                credencialRepository.desbloquearTerminal(
                    DesbloqueoTerminalRequest(codigoAcceso = codigo)
                )
            },
            alExitoso = { resp ->
                when {
                    !resp.ok -> rechazar(mensajePorRazon(resp.razonRechazo))
                    // Only an explicit false rejects; a null mismoUsuario is accepted.
                    resp.mismoUsuario == false -> rechazar("Ese código no es de tu credencial.")
                    else -> {
                        // El backend aceptó el código: se guarda el estado desbloqueado
                        // y la pantalla lo anuncia.
                        tieneCredencial = true
                        estadoGuardado?.guardar(false)
                        _uiState.update {
                            // A fresh state also resets intentosFallidos to 0 and clears the code.
                            BloqueoAppUiState(bloqueado = false, modoTexto = it.modoTexto, desbloqueoExitoso = true)
                        }
                    }
                }
            },
            alError = { error -> rechazar(mensajeError(error.message, "No se pudo desbloquear.")) },
            alFinalizar = { _uiState.update { it.copy(verificando = false) } }
        )
    }

    /** Código incorrecto: limpia el campo y suma un intento fallido. */
    private fun rechazar(mensaje: String) {
        _uiState.update {
            it.copy(codigo = "", verificando = false, error = mensaje, intentosFallidos = it.intentosFallidos + 1)
        }
    }

    /**
     * Matches are case-insensitive; a null message falls back to porDefecto.
     */
    private fun mensajeError(raw: String?, porDefecto: String): String = when {
        raw == null -> porDefecto
        raw.contains("Error de red", true) || raw.contains("timeout", true) ->
            "Sin respuesta del servidor. Revisa tu conexión."
        else -> raw
    }

    /**
     * A null or unknown reason gets the generic message.
     */
    private fun mensajePorRazon(razon: String?): String = when (razon) {
        "SIN_PERMISO" -> "Ese código no es de tu credencial."
        "CREDENCIAL_NO_ENCONTRADA" -> "Código incorrecto."
        "CREDENCIAL_BLOQUEADA" -> "Demasiados intentos. Espera un momento e intenta de nuevo."
        else -> "No se pudo desbloquear."
    }

    private companion object {
        /** Mínimo de caracteres para intentar validar (evita llamadas vacías). */
        const val MIN_CODIGO = 6
        const val MAX_CODIGO = 15
    }

}
