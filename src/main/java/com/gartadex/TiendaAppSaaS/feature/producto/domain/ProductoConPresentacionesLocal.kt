package com.gartadex.TiendaAppSaaS.feature.producto.domain

/**
 * Entidad compuesta que agrupa [ProductoLocal] con sus [PresentacionLocal]s asociadas.
 */
data class ProductoConPresentacionesLocal(
    val producto: ProductoLocal,
    val presentaciones: List<PresentacionLocal>
) {
    /** Devuelve la presentación priorizada para dibujar un producto. */
    val presentacionActiva: PresentacionLocal?
        get() = presentaciones.firstOrNull { it.esPrincipal && it.activo && it.tipoPresentacion == "VENTA" && it.visibleEnVenta }
            ?: presentaciones.firstOrNull { it.activo && it.tipoPresentacion == "VENTA" && it.visibleEnVenta }
            ?: presentaciones.firstOrNull { it.esPrincipal && it.activo && it.tipoPresentacion == "VENTA" }
            ?: presentaciones.firstOrNull { it.activo && it.tipoPresentacion == "VENTA" }
}
