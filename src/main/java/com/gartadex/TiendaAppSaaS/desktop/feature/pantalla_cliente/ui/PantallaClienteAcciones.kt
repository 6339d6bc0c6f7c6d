package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

/**
 * Acciones que la pantalla expone a sus subcomponentes.
 */
data class PantallaClienteAcciones(
    val onVincular: () -> Unit = {},
    val onConfirmarReemplazo: () -> Unit = {},
    val onCancelarReemplazo: () -> Unit = {},
    val onCancelarVinculacion: () -> Unit = {},
    val onRenovarCodigo: () -> Unit = {},
    val onDesvincular: () -> Unit = {},
    val onConfirmarDesvincular: () -> Unit = {},
    val onCancelarDesvincular: () -> Unit = {},
    val onMonitorActivo: (Boolean) -> Unit = {},
    val onElegirMonitor: (String) -> Unit = {},
    val onIdentificar: () -> Unit = {}
)
