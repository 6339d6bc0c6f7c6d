package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.ColumnInfo

/**
 * Ref mínimo de productos: id y precioCostoReferencia.
 */
data class ProductoCostoRef(
    @ColumnInfo(name = "id")                    val id: Long,
    @ColumnInfo(name = "precioCostoReferencia") val precioCostoReferencia: Double
)
