package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui

/**
 * The defaults describe an unlocked screen with an empty code, no error and zero failed attempts.
 */
data class BloqueoAppUiState(
    val bloqueado: Boolean = false,
    val codigo: String = "",
    // Modo texto: campo de texto en lugar del teclado de PIN.
    val modoTexto: Boolean = false,
    val verificando: Boolean = false,
    // Se está preparando el bloqueo.
    val preparandoBloqueo: Boolean = false,
    val error: String? = null,
    val desbloqueoExitoso: Boolean = false,
    // Intentos fallidos de desbloqueo.
    val intentosFallidos: Int = 0
)
