/*
 * Monitor choice that PreferenciasSegundoMonitor stores and reads back under monitor.* keys.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data

data class MonitorElegido(
    val id: String,
    val indice: Int,
    val ancho: Int,
    val alto: Int,
)
