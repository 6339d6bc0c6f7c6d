package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/** Agrupa los callbacks del dominio de credenciales. */
data class CredencialCallbacks(
    val onReintentar: () -> Unit = {},
    val onGenerar: () -> Unit = {},
    val onVer: () -> Unit = {},
    val onEditarCodigo: () -> Unit = {},
    val onCodigo: (String) -> Unit = {},
    val onGuardarCodigo: () -> Unit = {},
    val onCerrarCodigo: () -> Unit = {},
    val onSuspender: () -> Unit = {},
    val onRevocar: () -> Unit = {},
    val onReactivar: () -> Unit = {},
    val onMotivo: (String) -> Unit = {},
    val onConfirmarEstado: () -> Unit = {},
    val onCerrarEstado: () -> Unit = {},
    val onEliminar: () -> Unit = {},
    val onConfirmarEliminar: () -> Unit = {},
    val onCancelarEliminar: () -> Unit = {},
    val onConfirmarReemplazo: () -> Unit = {},
    val onCancelarReemplazo: () -> Unit = {},
)
