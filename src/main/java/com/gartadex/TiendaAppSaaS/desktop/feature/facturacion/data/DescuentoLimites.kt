package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data

/** Tope máximo de descuento en %. */
private const val TOPE_MAXIMO_PCT = 99.9

/**
 * Calcula el tope de descuento de un producto.
 *
 * Precedencia:
 *  1. Sin costo/utilidad (precio <= 0) → sin descuento.
 *  2. Sin [puedeDescontar] y sin [puedeExcederTope] → sin descuento.
 *  3. [puedeExcederTope] → tope LIBRE 99.9%.
 *  4. Sin `permitirDescuento` → cualquier % requiere autorización (diálogo).
 *  5. Con `permitirDescuento` → tope = el del catálogo `precioDescuento` (por %).
 */
fun calcularTopeDescuento(
    precio: Double,
    precioDescuento: Double?,
    permitirDescuento: Boolean,
    puedeDescontar: Boolean,
    puedeExcederTope: Boolean
): TopeDescuento {
    // Checked first, so even a user allowed to exceed the cap gets 0 here.
    if (precio <= 0.0) {
        return TopeDescuento(0.0, OrigenTopeDescuento.SIN_COSTO)
    }
    if (!puedeDescontar && !puedeExcederTope) {
        return TopeDescuento(0.0, OrigenTopeDescuento.SIN_PERMISO)
    }
    // This comes before the permitirDescuento check, so exceeding permission overrides the product
    // flag.
    if (puedeExcederTope) {
        return TopeDescuento(TOPE_MAXIMO_PCT, OrigenTopeDescuento.LIBRE)
    }
    if (!permitirDescuento) {
        return TopeDescuento(0.0, OrigenTopeDescuento.SOLO_AUTORIZACION)
    }
    val pd = precioDescuento
    // The catalog price must lie strictly between 0 and precio. For example, precio 200 and
    // precioDescuento 150 give 25%.
    return if (pd != null && pd > 0.0 && pd < precio) {
        val pct = ((precio - pd) / precio * 100.0).coerceIn(0.0, TOPE_MAXIMO_PCT)
        TopeDescuento(pct, OrigenTopeDescuento.CATALOGO)
    } else {
        // Permite descuento pero sin tope de catálogo válido → pedir autorización.
        TopeDescuento(0.0, OrigenTopeDescuento.SOLO_AUTORIZACION)
    }
}

/**
 * % resultante de fijar el **precio final** ([precioFinal]) sobre [precio],
 * limitado a 99.9%.
 */
fun pctDesdePrecioFinal(precio: Double, precioFinal: Double): Double {
    if (precio <= 0.0) return 0.0
    // There is no lower clamp, so a final price above precio gives a negative %. For example, 100
    // → 110 gives -10.
    return ((precio - precioFinal) / precio * 100.0).coerceAtMost(TOPE_MAXIMO_PCT)
}
