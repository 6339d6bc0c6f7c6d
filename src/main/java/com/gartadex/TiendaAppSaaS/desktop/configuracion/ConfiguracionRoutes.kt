/*
 * Holds the navigation route strings for the configuration screens; each route shares the
 * configuracion/ prefix followed by a screen segment.
 */
package com.gartadex.TiendaAppSaaS.desktop.configuracion

/** Rutas de navegación de las pantallas de configuración. */
object ConfiguracionRoutes {
    const val DISPOSITIVO = "configuracion/dispositivo"
    const val CATALOGO_PRODUCTOS = "configuracion/catalogo-productos"
    const val PROPIEDADES = "configuracion/propiedades"
    const val LEGAL = "configuracion/legal"
    const val PANTALLA_CLIENTE = "configuracion/pantalla-cliente"
    const val AYUDA = "configuracion/ayuda"
}
