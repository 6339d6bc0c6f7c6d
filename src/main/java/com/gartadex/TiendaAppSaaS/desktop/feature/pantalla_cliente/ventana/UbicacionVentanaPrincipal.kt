package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import java.awt.Window

/** Referencia a la ventana principal, para saber en qué monitor está. */
object UbicacionVentanaPrincipal {
    /**
     * Volatile because SegundoMonitor reads it from a Dispatchers.Default coroutine.
     */
    @Volatile
    var ventana: Window? = null
}
