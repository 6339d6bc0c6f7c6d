/*
 * Holds a product's id, its image name, and its full-size and thumbnail image URLs, either of
 * which may be null, mapped from query columns by name.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.ColumnInfo

data class ProductoDescargaRef(
    @ColumnInfo(name = "id")              val id: Long,
    @ColumnInfo(name = "nombreImagen")    val nombreImagen: String,
    @ColumnInfo(name = "urlImagenFull")   val urlImagenFull: String?,
    @ColumnInfo(name = "urlImagenThumb")  val urlImagenThumb: String?
)
