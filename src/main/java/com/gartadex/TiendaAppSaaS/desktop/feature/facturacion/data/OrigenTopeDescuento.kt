package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data

/**
 * Origen del tope de descuento calculado.
 *
 * Reglas:
 *  - CATALOGO  → tope = % entre precio y precioDescuento (producto con
 *                permitirDescuento). Aplicable sin autorización.
 *  - SIN_PERMISO → el usuario no puede descontar ni exceder el tope →
 *                no se permite descuento (tope 0).
 *  - SIN_COSTO → producto sin costo / utilidad 0 → no se puede fijar
 *                descuento (tope 0), aún con permiso de descontar.
 *  - LIBRE     → el usuario puede exceder el tope: hasta 99.9%.
 *  - SOLO_AUTORIZACION → permite ajuste de precio pero requiere diálogo de
 *                autorización.
 */
enum class OrigenTopeDescuento {
    /**
     * Only CATALOGO and LIBRE get a nonzero maximum from calcularTopeDescuento. The other three
     * always carry 0.
     */
    CATALOGO,
    SIN_COSTO,
    SIN_PERMISO,
    LIBRE,
    SOLO_AUTORIZACION
}
