/*
 * Defines six constants naming product filter fields, with no behaviour.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

enum class ProductoFiltroCampo { BUSQUEDA, ESTADO, DEPARTAMENTO, CATEGORIA, STOCK, NUEVOS }
