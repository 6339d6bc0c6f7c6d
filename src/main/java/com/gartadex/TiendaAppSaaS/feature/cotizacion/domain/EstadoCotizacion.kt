package com.gartadex.TiendaAppSaaS.feature.cotizacion.domain

/**
 * Estados del ciclo de vida de una cotización. Un valor desconocido o nulo cae a [BORRADOR]
 * en vez de romper.
 */
enum class EstadoCotizacion(val value: String, val etiqueta: String) {
    BORRADOR("BORRADOR", "Borrador"),
    ENVIADA("ENVIADA", "Enviada"),
    ACEPTADA("ACEPTADA", "Aceptada"),
    CONVERTIDA("CONVERTIDA", "Convertida"),
    ANULADA("ANULADA", "Anulada");

    companion object {
        /**
         * The match is exact and case-sensitive: "aceptada" falls back to BORRADOR.
         */
        fun from(value: String?): EstadoCotizacion =
            entries.firstOrNull { it.value == value } ?: BORRADOR
    }
}
