/*
 * Enumerates five overlay kinds the category UI can select between.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

enum class CategoriaOverlay {
    SELECTOR,
    CREAR,
    EDITAR,
    PROPIEDADES,
    PRODUCTOS
}
