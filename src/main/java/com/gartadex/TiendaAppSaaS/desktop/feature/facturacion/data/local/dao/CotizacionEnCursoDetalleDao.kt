/*
 * Reads and writes the line items of one quote in cotizacion_en_curso_detalle, keyed by
 * cotizacion_en_curso_id and ordered by orden. getMaxOrden gives the highest position so far, and
 * getByProductoYPresentacion finds an existing line for a product and presentation. The partial
 * updates rewrite quantity, price and subtotal from values the caller computes. Nothing here
 * writes the parent quote's totals; calcularSubtotal only returns the sum of the lines.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoDetalleEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CotizacionEnCursoDetalleDao {

    // ── QUERIES ───────────────────────────────────────────────────────────────

    @Query("""
        SELECT * FROM cotizacion_en_curso_detalle
        WHERE cotizacion_en_curso_id = :cotizacionEnCursoId
        ORDER BY orden ASC
    """)
    fun getDetallesFlow(cotizacionEnCursoId: Long): Flow<List<CotizacionEnCursoDetalleEntity>>

    @Query("""
        SELECT * FROM cotizacion_en_curso_detalle
        WHERE cotizacion_en_curso_id = :cotizacionEnCursoId
        ORDER BY orden ASC
    """)
    suspend fun getDetalles(cotizacionEnCursoId: Long): List<CotizacionEnCursoDetalleEntity>

    @Query("""
        SELECT * FROM cotizacion_en_curso_detalle
        WHERE cotizacion_en_curso_id = :cotizacionEnCursoId
          AND producto_id = :productoId
          AND (
            (:presentacionId IS NULL AND presentacion_id IS NULL)
            OR presentacion_id = :presentacionId
          )
        LIMIT 1
    """)
    /**
     * A null presentacionId matches only lines whose presentacion_id is NULL, because an =
     * comparison against NULL is never true. A non-null id matches by equality. If duplicates
     * exist, LIMIT 1 returns one unspecified row.
     */
    suspend fun getByProductoYPresentacion(
        cotizacionEnCursoId: Long,
        productoId: Long,
        presentacionId: Long?
    ): CotizacionEnCursoDetalleEntity?

    @Query("""
        SELECT COALESCE(SUM(subtotal), 0)
        FROM cotizacion_en_curso_detalle
        WHERE cotizacion_en_curso_id = :cotizacionEnCursoId
    """)
    /**
     * COALESCE turns the empty case into 0 rather than null: a quote with no lines gives 0, and
     * lines of 1500 and 2500 give 4000.
     */
    suspend fun calcularSubtotal(cotizacionEnCursoId: Long): Long

    @Query("""
        SELECT COALESCE(MAX(orden), 0)
        FROM cotizacion_en_curso_detalle
        WHERE cotizacion_en_curso_id = :cotizacionEnCursoId
    """)
    /**
     * Also returns 0 when there are no lines, so max + 1 gives 1 for a first line. Deleting a line
     * leaves a gap in orden that is not renumbered.
     */
    suspend fun getMaxOrden(cotizacionEnCursoId: Long): Int

    // ── WRITE ─────────────────────────────────────────────────────────────────

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertar(detalle: CotizacionEnCursoDetalleEntity): Long

    @Update
    suspend fun actualizar(detalle: CotizacionEnCursoDetalleEntity)

    @Query("""
        UPDATE cotizacion_en_curso_detalle
        SET cantidad_presentacion = :cantidadPresentacion,
            cantidad              = :cantidad,
            subtotal              = :subtotal
        WHERE id_local = :idLocal
    """)
    /**
     * subtotal is stored as passed; it is not recomputed from cantidad and the stored price.
     */
    suspend fun actualizarCantidad(
        idLocal: Long,
        cantidadPresentacion: Long?,
        cantidad: Long,
        subtotal: Long
    )

    @Query("""
        UPDATE cotizacion_en_curso_detalle
        SET cantidad_presentacion = :cantidadPresentacion,
            cantidad              = :cantidad,
            precio_unitario       = :precioUnitario,
            tipo_precio           = :tipoPrecio,
            subtotal              = :subtotal
        WHERE id_local = :idLocal
    """)
    suspend fun actualizarCantidadYPrecio(
        idLocal: Long,
        cantidadPresentacion: Long?,
        cantidad: Long,
        precioUnitario: Long,
        tipoPrecio: String?,
        subtotal: Long
    )

    @Query("DELETE FROM cotizacion_en_curso_detalle WHERE id_local = :idLocal")
    suspend fun eliminarById(idLocal: Long)

    /**
     * Removes all lines of the quote, and leaves the table unchanged for a quote that has none.
     */
    @Query("DELETE FROM cotizacion_en_curso_detalle WHERE cotizacion_en_curso_id = :cotizacionEnCursoId")
    suspend fun eliminarByCotizacionId(cotizacionEnCursoId: Long)
}
