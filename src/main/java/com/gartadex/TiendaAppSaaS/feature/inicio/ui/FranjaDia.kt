package com.gartadex.TiendaAppSaaS.feature.inicio.ui

/**
 * Franja del día según la hora, con el saludo que le corresponde.
 */
enum class FranjaDia(val saludo: String) {
    MANANA("Buenos días,"),
    MEDIODIA("Buenas tardes,"),
    TARDE("Buenas tardes,"),
    NOCHE("Buenas noches,");

    companion object {
        /**
         * Any hour outside 5..18, including negative hours or hours above 23, falls to NOCHE. 13
         * gives MEDIODIA.
         */
        fun desde(hora: Int): FranjaDia = when (hora) {
            in 5..11 -> MANANA
            in 12..14 -> MEDIODIA
            in 15..18 -> TARDE
            else -> NOCHE
        }
    }
}
