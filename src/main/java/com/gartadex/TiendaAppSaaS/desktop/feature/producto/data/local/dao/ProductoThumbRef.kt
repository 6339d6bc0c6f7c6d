/*
 * Room fills this from the thumbnail query, which drops rows with a null urlImagenThumb, so the
 * URL here is non-nullable.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.ColumnInfo

data class ProductoThumbRef(
    @ColumnInfo(name = "id")            val id: Long,
    @ColumnInfo(name = "urlImagenThumb") val urlImagenThumb: String
)
