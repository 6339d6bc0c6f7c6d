package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain

/** Origen de un cambio en el historial de precios de presentaciones. */
enum class OrigenCambio(val corto: String) {
    ALTA("Alta"),
    EDICION_MANUAL("Manual"),
    OFERTA_ACTIVADA("Oferta"),
    OFERTA_DESACTIVADA("Sin oferta"),
    OTRO("Otro");

    companion object {
        /**
         * Matching ignores surrounding spaces and case. Null or unknown values map to OTRO, so
         * this never throws.
         */
        fun desde(valor: String?): OrigenCambio =
            entries.firstOrNull { it.name == valor?.trim()?.uppercase() } ?: OTRO
    }
}
