package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

/** Motivo por el que una venta NO puede ir al flujo de consolidación. */
enum class MotivoNoConsolidable(val etiqueta: String) {
    /**
     * etiqueta is display text only; this enum checks no amounts.
     */
    NO_CONTADO("No es de contado"),
    MONTO_ALTO("Supera Q50"),
    IDENTIFICADA("Tiene NIT"),
}
