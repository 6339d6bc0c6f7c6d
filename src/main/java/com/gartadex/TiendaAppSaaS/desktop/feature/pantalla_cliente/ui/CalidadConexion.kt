/*
 * Turns a latency in milliseconds into a connection-quality level with a display label; an unknown
 * latency gives no level.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

enum class CalidadConexion(val label: String) {
    BUENA("Buena"),
    REGULAR("Regular"),
    MALA("Mala");

    companion object {
        fun desde(latenciaMs: Int?): CalidadConexion? =
            when {
                latenciaMs == null -> null
                // Thresholds are exclusive upper bounds: 79 ms is BUENA, 80 is REGULAR, and 250 is
                // MALA.
                latenciaMs < 80    -> BUENA
                latenciaMs < 250   -> REGULAR
                else               -> MALA
            }
    }
}
