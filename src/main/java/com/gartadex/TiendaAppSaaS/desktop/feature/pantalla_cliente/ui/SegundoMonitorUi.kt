package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

/**
 * The defaults mean inactive with no monitors, so hayOtroMonitor starts false.
 */
data class SegundoMonitorUi(
    val activo: Boolean = false,
    val monitores: List<MonitorUi> = emptyList(),
    val conectado: Boolean = false,
    val hayElegido: Boolean = false,
) {
    /** True si hay algún monitor que no es el de la ventana principal. */
    val hayOtroMonitor: Boolean get() = monitores.any { !it.ventanaPrincipal }
}
