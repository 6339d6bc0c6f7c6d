/*
 * Room entity for the sync_estado table: rows keyed by id (default 1) holding a nullable
 * productosSyncTime string.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sync_estado")
data class SyncEstadoEntity(
    @PrimaryKey val id: Int = 1,
    val productosSyncTime: String? = null
)
