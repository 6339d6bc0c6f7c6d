/*
 * Room fills this from the query for products whose nombreImagen is null, sorted by nombre;
 * property column names must match the selected columns.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.ColumnInfo

data class ProductoSinImagenRef(
    @ColumnInfo(name = "id")           val id: Long,
    @ColumnInfo(name = "codigoInterno") val codigoInterno: String,
    @ColumnInfo(name = "nombre")       val nombre: String
)
