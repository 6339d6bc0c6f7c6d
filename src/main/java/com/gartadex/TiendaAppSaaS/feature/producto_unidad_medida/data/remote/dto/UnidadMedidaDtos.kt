/*
 * Fixed upper limits, one each for unit nombre, abreviatura, codigo and descripcion.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto

const val MAX_NOMBRE_UNIDAD = 100

const val MAX_ABREVIATURA_UNIDAD = 10

const val MAX_CODIGO_UNIDAD = 20

const val MAX_DESCRIPCION_UNIDAD = 500
