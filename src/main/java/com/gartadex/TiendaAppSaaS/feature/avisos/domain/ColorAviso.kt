/*
 * Defines the fixed set of aviso colours, each with a display label.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.domain

enum class ColorAviso(val etiqueta: String) {
    AMARILLO("Amarillo"),
    ROSA("Rosa"),
    AZUL("Azul"),
    VERDE("Verde"),
    LILA("Lila");

    companion object {
        /**
         * The match against constant names is exact and case-sensitive, so null, "rosa" or any
         * unknown value gives AMARILLO.
         */
        fun desde(raw: String?): ColorAviso =
            entries.firstOrNull { it.name == raw } ?: AMARILLO
    }
}
