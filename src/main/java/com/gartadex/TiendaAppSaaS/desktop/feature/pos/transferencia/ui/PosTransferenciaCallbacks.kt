package com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui

/**
 * Agrupación de lambdas de [PosTransferenciaForm].
 */
class PosTransferenciaCallbacks(
    val onDestino: (Long) -> Unit = {},
    val onMonto: (Long) -> Unit = {},
    val onDescripcion: (String) -> Unit = {},
    val onAbrirConfirmacion: () -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onCerrarConfirmacion: () -> Unit = {},
    val onReintentar: () -> Unit = {},
    val onCerrar: () -> Unit = {},
)
