package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.ColumnInfo

/**
 * Ref mínimo de productos: id, categoría y departamento.
 */
data class ProductoCategoriaRef(
    @ColumnInfo(name = "id")                   val id: Long,
    @ColumnInfo(name = "categoriaNombre")      val categoriaNombre: String,
    @ColumnInfo(name = "departamentoNombre")   val departamentoNombre: String
)
