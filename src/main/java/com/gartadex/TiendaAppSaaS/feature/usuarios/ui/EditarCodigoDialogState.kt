package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/**
 * Estado del diálogo "Editar código de usuario".
 */
data class EditarCodigoDialogState(
    val codigo: String,
    val isGuardando: Boolean = false,
    val error: String? = null,
)
