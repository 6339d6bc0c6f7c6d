package com.gartadex.TiendaAppSaaS.feature.auth.ui.forgotpassword

/**
 * Estado de la pantalla de recuperación de contraseña.
 */
data class ForgotPasswordUiState(
    val email: String = "",
    val errorMessage: String? = null,
    val exito: Boolean = false,
    val isSubmitting: Boolean = false,
) {
    /** Un email mínimamente válido (no vacío y con "@") habilita el botón. */
    val puedeEnviar: Boolean
        get() = email.isNotBlank() && email.contains("@")
}
