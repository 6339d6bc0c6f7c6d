/*
 * Reads and writes the last product sync time, kept in the sync_estado row with id 1; upsert
 * replaces any existing row with the same id.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.SyncEstadoEntity

@Dao
interface SyncEstadoDao {

    /**
     * Returns null both when no row with id 1 exists and when its productosSyncTime is null.
     */
    @Query("SELECT productosSyncTime FROM sync_estado WHERE id = 1")
    suspend fun getProductosSyncTime(): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(estado: SyncEstadoEntity)
}
