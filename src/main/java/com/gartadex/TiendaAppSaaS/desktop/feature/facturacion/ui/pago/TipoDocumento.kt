package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

/** Tipo de documento a emitir. */
enum class TipoDocumento(val label: String) {
    /**
     * label holds the display text; ResultadoPago defaults to VENTA.
     */
    VENTA("Venta Normal"),
    FACTURA_CONTABLE("FEL SAT"),
}
