package com.gartadex.TiendaAppSaaS.feature.auth.ui

import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.EmpresaSeleccionResponse

/**
 * Defaults describe a fresh screen: empty credentials, remember on, nothing submitting, no errors
 * or message, and the email form shown instead of the saved-session picker. toString is overridden
 * because the generated data-class version would list email and password.
 */
data class LoginUiState(

    val email: String = "",

    val password: String = "",

    val remember: Boolean = true,

    val isSubmitting: Boolean = false,

    val isLoginExitoso: Boolean = false,

    val empresasDisponibles: List<EmpresaSeleccionResponse> = emptyList(),

    val emailSeleccion: String = "",

    val mensaje: UiMessage? = null,

    val emailError: Boolean = false,

    val passwordError: Boolean = false,

    /**
     * Sesiones de cuenta guardadas localmente. Vacío si no hay ninguna.
     */
    val sesionesGuardadas: List<SesionGuardada> = emptyList(),

    /**
     * `true` cuando la pantalla muestra el selector de sesiones guardadas
     * en lugar del formulario de email + contraseña.
     */
    val selectorSesionesVisible: Boolean = false,

    /**
     * ID de la sesión guardada que se está ingresando en este momento.
     * Sirve para mostrar progreso solo en esa tarjeta. `null` = ninguna.
     */
    val entrandoSesionId: Long? = null,

    /**
     * Aviso informativo sobre las sesiones guardadas. `null` si no hay aviso.
     */
    val avisoSesiones: String? = null,

    /**
     * Datos del rechazo de login por estar fuera de horario.
     * `null` en el resto de logins / errores.
     */
    val fueraDeHorario: FueraDeHorarioLogin? = null,

    ) {
    // No expone email ni password en el texto.
    override fun toString(): String =
        "LoginUiState(credenciales=[redactadas], isSubmitting=$isSubmitting)"
}
