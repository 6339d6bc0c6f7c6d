/*
 * Declares a compile-time constant of 100 as the limit for category names.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request

const val MAX_NOMBRE_CATEGORIA = 100
