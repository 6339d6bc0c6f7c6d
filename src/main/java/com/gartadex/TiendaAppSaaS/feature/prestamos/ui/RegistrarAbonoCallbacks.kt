package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/**
 * Agrupa los 7 callbacks para registrar un abono.
 */
data class RegistrarAbonoCallbacks(
    val onUpdate: ((AbonoFormState) -> AbonoFormState) -> Unit = {},
    val onAbrirFuente: () -> Unit = {},
    val onRegistrar: () -> Unit = {},
    val onSaldarTotal: () -> Unit = {},
    val onCancelar: () -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onCerrarConfirmacion: () -> Unit = {},
)
