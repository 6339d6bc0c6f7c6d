package com.gartadex.TiendaAppSaaS.feature.proveedor.model

/**
 * Modo del panel del CRUD de proveedores, con su profundidad de apilado.
 */
enum class ProveedorPanelMode(val profundidad: Int) {
    NONE(0),
    DETALLE(1),
    /**
     * Four modes share depth 2, so profundidad alone cannot tell them apart.
     */
    CREAR(2),
    EDITAR(2),
    CONTACTOS(2),
    COMPRAS(2),
    /**
     * Detalle de una compra puntual del proveedor (profundidad 3).
     */
    COMPRA_DETALLE(3);
}
