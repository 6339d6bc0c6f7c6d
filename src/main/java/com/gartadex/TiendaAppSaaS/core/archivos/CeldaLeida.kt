package com.gartadex.TiendaAppSaaS.core.archivos

/**
 * Celda normalizada a texto; [numero] marca si la celda era numerica.
 */
data class CeldaLeida(val texto: String, val numero: Boolean = false) {
    companion object {
        /**
         * Single shared non-numeric blank cell, equal to any other blank one.
         */
        val VACIA = CeldaLeida("")
    }
}
