/*
 * Length limits for a brand's name and description, declared as compile-time constants.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request

const val MAX_NOMBRE_MARCA = 255
const val MAX_DESCRIPCION_MARCA = 1000
