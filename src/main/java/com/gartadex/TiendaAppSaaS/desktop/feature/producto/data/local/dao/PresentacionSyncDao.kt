/*
 * Declares Room access to the presentaciones_sync table. It covers a bulk insert-or-replace,
 * lookups by barcode or by id, collecting presentation ids for a set of products, and deleting
 * either by an id list or the whole table.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.PresentacionSyncEntity

/**
 * DAO para presentaciones.
 */
@Dao
interface PresentacionSyncDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(presentaciones: List<PresentacionSyncEntity>)

    /**
     * Only rows with activo = 1 qualify, so the barcode of an inactive presentation yields null.
     * When several active rows match, only one is returned.
     */
    @Query("""
        SELECT * FROM presentaciones_sync
        WHERE codigoBarras = :codigo AND activo = 1
        LIMIT 1
    """)
    suspend fun porCodigoBarras(codigo: String): PresentacionSyncEntity?

    @Query("SELECT * FROM presentaciones_sync WHERE id = :id LIMIT 1")
    suspend fun porId(id: Long): PresentacionSyncEntity?

    /**
     * IDs de presentaciones de una lista de productos.
     */
    @Query("SELECT id FROM presentaciones_sync WHERE productoId IN (:productoIds)")
    suspend fun idsPorProductos(productoIds: List<Long>): List<Long>

    @Query("DELETE FROM presentaciones_sync WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    @Query("DELETE FROM presentaciones_sync")
    suspend fun deleteAll()
}
