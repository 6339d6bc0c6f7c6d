package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Un producto con sus presentaciones (presentaciones_sync.productoId = productos_sync.id).
 */
data class ProductoConPresentacionesEntity(
    @Embedded val producto: ProductoSyncEntity,
    @Relation(parentColumn = "id", entityColumn = "productoId")
    val presentaciones: List<PresentacionSyncEntity>
)
