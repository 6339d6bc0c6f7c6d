package com.gartadex.TiendaAppSaaS.feature.producto.ui

// Cómo se interpreta la ganancia en el cálculo del precio.
enum class ModoGanancia {
    MARGEN,   // la ganancia es un % sobre el precio de venta.
    MARKUP,   // la ganancia es un % sobre el COSTO.
    /**
     * FIJO reads gananciaFija only, so gananciaPct is ignored.
     */
    FIJO,     // la ganancia es un monto fijo, no un %.
}
