package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor

/**
 * Familia tipográfica disponible en el editor.
 *
 * Las fuentes con `esSistema = true` forman la lista `SISTEMA`.
 */
enum class FuenteEtiqueta(val label: String, val esSistema: Boolean) {
    SANS("Sans", esSistema = true),
    SERIF("Serif", esSistema = true),
    MONO("Mono", esSistema = true),
    CONDENSADA("Condensada", esSistema = true),
    DISPLAY("Display", esSistema = false),
    ELEGANTE("Elegante", esSistema = false),
    MANUSCRITA("Manuscrita", esSistema = false),
    TICKET("Ticket", esSistema = false);

    companion object {
        /**
         * Built once from entries in declaration order, so it holds SANS, SERIF, MONO and
         * CONDENSADA in that order.
         */
        val SISTEMA: List<FuenteEtiqueta> = entries.filter { it.esSistema }
    }
}
