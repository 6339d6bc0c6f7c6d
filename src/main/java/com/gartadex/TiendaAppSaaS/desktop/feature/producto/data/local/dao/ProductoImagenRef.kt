/*
 * Room maps each row of the id and nombreImagen query into this pair; nombreImagen is null when
 * the row has no image name.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.ColumnInfo

data class ProductoImagenRef(
    @ColumnInfo(name = "id")         val id: Long,
    @ColumnInfo(name = "nombreImagen") val nombreImagen: String?
)
