/*
 * Lists the four product catalog kinds as constants, MARCA through UNIDAD_MEDIDA.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.domain

enum class CatalogoProducto {
    MARCA, CATEGORIA, DEPARTAMENTO, UNIDAD_MEDIDA
}
