/*
 * Names four overlay kinds: SELECTOR, CREAR, EDITAR and PRODUCTOS.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

internal enum class UnidadMedidaOverlay {
    SELECTOR,
    CREAR,
    EDITAR,
    PRODUCTOS
}
