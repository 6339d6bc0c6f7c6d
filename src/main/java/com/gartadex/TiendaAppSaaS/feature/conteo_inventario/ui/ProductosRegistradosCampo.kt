/*
 * Enum with exactly two constants, BODEGA and PERSONA, in declaration order.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

enum class ProductosRegistradosCampo {
    BODEGA,
    PERSONA
}
