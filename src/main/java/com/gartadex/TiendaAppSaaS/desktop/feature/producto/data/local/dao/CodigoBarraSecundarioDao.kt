/*
 * Declares Room access to the codigos_barra_secundarios table. It supports a batch
 * insert-or-replace, a lookup of one row by barcode, deletion of rows for a list of presentacionId
 * values, and clearing the whole table.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.CodigoBarraSecundarioEntity

/**
 * DAO para codigos_barra_secundarios.
 */
@Dao
interface CodigoBarraSecundarioDao {

    /**
     * With REPLACE, a row that conflicts with an incoming one is removed and the new one is
     * inserted, so a repeated batch overwrites rows instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(codigos: List<CodigoBarraSecundarioEntity>)

    /**
     * If several rows share the barcode, LIMIT 1 returns only one of them; null means no row
     * matched.
     */
    @Query("SELECT * FROM codigos_barra_secundarios WHERE codigoBarras = :codigo LIMIT 1")
    suspend fun porCodigo(codigo: String): CodigoBarraSecundarioEntity?

    @Query("DELETE FROM codigos_barra_secundarios WHERE presentacionId IN (:ids)")
    suspend fun eliminarPorPresentaciones(ids: List<Long>)

    @Query("DELETE FROM codigos_barra_secundarios")
    suspend fun deleteAll()
}
