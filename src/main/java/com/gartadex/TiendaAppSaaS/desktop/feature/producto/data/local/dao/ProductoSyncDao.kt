package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.RoomRawQuery
import androidx.room.Transaction

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoConPresentacionesEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoSyncEntity

import kotlinx.coroutines.flow.Flow

/**
 * Local product cache over productos_sync. upsertAll uses REPLACE, so a conflicting row is deleted
 * and reinserted whole, not merged. Only porIdConPresentaciones and categorias filter estado = 1;
 * porId, count and the image queries also return inactive rows. Each IN (:ids) query binds one
 * parameter per id: an empty list matches nothing, and very long lists can exceed SQLite's
 * parameter limit. buscarParaSelector runs the caller's SQL as given, so it must return
 * productos_sync columns for the mapping. The Flow methods re-emit when productos_sync changes.
 */
@Dao
interface ProductoSyncDao {

    /** Upsert masivo. Los productos que ya existen se actualizan; los nuevos se insertan. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(productos: List<ProductoSyncEntity>)

    /** Búsqueda por id. */
    @Query("SELECT * FROM productos_sync WHERE id = :id LIMIT 1")
    suspend fun porId(id: Long): ProductoSyncEntity?

    /** Detalle con presentaciones de un producto activo. */
    @Transaction
    @Query("SELECT * FROM productos_sync WHERE id = :id AND estado = 1 LIMIT 1")
    suspend fun porIdConPresentaciones(id: Long): ProductoConPresentacionesEntity?

    /** Búsqueda en caché para el selector, con una consulta cruda armada por quien llama. */
    @Transaction
    @RawQuery
    suspend fun buscarParaSelector(query: RoomRawQuery): List<ProductoConPresentacionesEntity>

    /** Categorías distintas de los productos activos. */
    @Query("SELECT DISTINCT categoriaNombre FROM productos_sync WHERE estado = 1 ORDER BY categoriaNombre ASC")
    fun categorias(): Flow<List<String>>

    /** Cantidad de productos en caché. */
    @Query("SELECT COUNT(*) FROM productos_sync")
    suspend fun count(): Int

    /** id + nombreImagen de todos los productos. */
    @Query("SELECT id, nombreImagen FROM productos_sync")
    suspend fun obtenerImagenRefs(): List<ProductoImagenRef>

    /** Category and department names for the given product IDs. */
    @Query("SELECT id, categoriaNombre, departamentoNombre FROM productos_sync WHERE id IN (:ids)")
    suspend fun obtenerCategorias(ids: List<Long>): List<ProductoCategoriaRef>

    /** Precio de costo por producto, reactivo. */
    @Query("SELECT id, precioCostoReferencia FROM productos_sync WHERE id IN (:ids)")
    fun observarCostos(ids: List<Long>): Flow<List<ProductoCostoRef>>

    /** Subconjunto de [ids] con requiereVencimiento = 1. */
    @Query("SELECT id FROM productos_sync WHERE id IN (:ids) AND requiereVencimiento = 1")
    suspend fun idsConVencimiento(ids: List<Long>): List<Long>

    /** Thumbnail URLs for specific product IDs. */
    @Query("SELECT id, urlImagenThumb FROM productos_sync WHERE id IN (:ids) AND urlImagenThumb IS NOT NULL")
    suspend fun obtenerThumbs(ids: List<Long>): List<ProductoThumbRef>

    /** Products missing nombreImagen (no image assigned). */
    @Query("SELECT id, codigoInterno, nombre FROM productos_sync WHERE nombreImagen IS NULL ORDER BY nombre ASC")
    suspend fun obtenerSinImagen(): List<ProductoSinImagenRef>

    /** All cached products that have an image. */
    @Query("SELECT id, nombreImagen, urlImagenFull, urlImagenThumb FROM productos_sync WHERE nombreImagen IS NOT NULL")
    suspend fun obtenerDescargaRefs(): List<ProductoDescargaRef>

    /** Elimina los productos con los ids dados. */
    @Query("DELETE FROM productos_sync WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /** Limpia el caché completo. */
    @Query("DELETE FROM productos_sync")
    suspend fun deleteAll()
}
