package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

/** Un monitor físico conectado al sistema. */
data class MonitorUi(
    val id: String,
    val nombre: String,
    val resolucion: String,
    val principal: Boolean,
    val ventanaPrincipal: Boolean,
    val elegido: Boolean,
)
