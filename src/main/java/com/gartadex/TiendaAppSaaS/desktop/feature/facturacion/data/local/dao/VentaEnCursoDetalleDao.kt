/*
 * Room DAO for the line items of a persisted in-progress sale cart, where rows are keyed by
 * id_local and grouped by venta_en_curso_id. Callers read a cart's lines as a live Flow or a
 * one-shot list, then insert, patch or delete single rows. Aggregate queries give the cart total
 * and the highest orden. Every UPDATE query stores the subtotal it is given as is, so the caller
 * must keep it consistent with quantity and price.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity

import kotlinx.coroutines.flow.Flow

/**
 * Detalles de las piezas de venta en curso (carrito persistido).
 */
@Dao
interface VentaEnCursoDetalleDao {

    /**
     * ABORT makes a constraint conflict throw instead of replacing the row; on success Room
     * returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertar(detalle: VentaEnCursoDetalleEntity): Long

    /**
     * Matches the row by primary key; if no row matches, nothing is written.
     */
    @Update
    suspend fun actualizar(detalle: VentaEnCursoDetalleEntity)

    @Query("DELETE FROM venta_en_curso_detalle WHERE id_local = :idLocal")
    suspend fun eliminarById(idLocal: Long)

    /**
     * Clears every line of one cart; an empty cart makes this a no-op.
     */
    @Query("DELETE FROM venta_en_curso_detalle WHERE venta_en_curso_id = :ventaEnCursoId")
    suspend fun eliminarByVentaId(ventaEnCursoId: Long)

    /** Observa la lista de ítems del carrito reactivamente, ordenada por orden ascendente. */
    @Query("""
        SELECT * FROM venta_en_curso_detalle
        WHERE venta_en_curso_id = :ventaEnCursoId
        ORDER BY orden ASC
    """)
    /**
     * Room re-emits the list whenever venta_en_curso_detalle changes, so the UI follows inserts,
     * updates and deletes.
     */
    fun getDetallesFlow(ventaEnCursoId: Long): Flow<List<VentaEnCursoDetalleEntity>>

    @Query("""
        SELECT * FROM venta_en_curso_detalle
        WHERE venta_en_curso_id = :ventaEnCursoId
        ORDER BY orden ASC
    """)
    suspend fun getDetalles(ventaEnCursoId: Long): List<VentaEnCursoDetalleEntity>

    @Query("SELECT * FROM venta_en_curso_detalle WHERE id_local = :idLocal")
    suspend fun getById(idLocal: Long): VentaEnCursoDetalleEntity?

    /** Busca una línea existente de un producto+presentación. */
    @Query("""
        SELECT * FROM venta_en_curso_detalle
        WHERE venta_en_curso_id = :ventaEnCursoId
          AND producto_id = :productoId
          AND (
            (:presentacionId IS NULL AND presentacion_id IS NULL)
            OR presentacion_id = :presentacionId
          )
        LIMIT 1
    """)
    /**
     * A null presentacionId matches only rows whose presentacion_id is NULL, because
     * presentacion_id = NULL is never true in SQL. LIMIT 1 returns a single row even if several
     * match.
     */
    suspend fun getByProductoYPresentacion(
        ventaEnCursoId: Long,
        productoId: Long,
        presentacionId: Long?,
    ): VentaEnCursoDetalleEntity?

    @Query("""
        SELECT COALESCE(SUM(subtotal), 0)
        FROM venta_en_curso_detalle
        WHERE venta_en_curso_id = :ventaEnCursoId
    """)
    /**
     * COALESCE returns 0 for an empty cart instead of null; subtotals of 1500 and 2500 give 4000.
     */
    suspend fun calcularSubtotal(ventaEnCursoId: Long): Long

    @Query("""
        SELECT COALESCE(MAX(orden), 0)
        FROM venta_en_curso_detalle
        WHERE venta_en_curso_id = :ventaEnCursoId
    """)
    /**
     * Returns 0 when the cart has no lines, so max+1 gives 1 for a first line.
     */
    suspend fun getMaxOrden(ventaEnCursoId: Long): Int

    @Query("""
        UPDATE venta_en_curso_detalle
        SET precio_unitario             = :precioUnitario,
            precio_base_snapshot        = :precioBase,
            activar_descuento_automatico = :activarDescuentoAutomatico,
            tipo_precio                 = :tipoPrecio,
            subtotal                    = :subtotal
        WHERE id_local = :idLocal
    """)
    suspend fun actualizarDescuentoLinea(
        idLocal: Long,
        precioUnitario: Long,
        precioBase: Long,
        activarDescuentoAutomatico: Boolean,
        tipoPrecio: String?,
        subtotal: Long,
    )

    @Query("""
        UPDATE venta_en_curso_detalle
        SET cantidad_presentacion = :cantidadPresentacion,
            cantidad              = :cantidad,
            subtotal              = :subtotal
        WHERE id_local = :idLocal
    """)
    /**
     * Leaves the price columns untouched; a null cantidadPresentacion writes NULL.
     */
    suspend fun actualizarCantidad(idLocal: Long, cantidadPresentacion: Long?, cantidad: Long, subtotal: Long)

    @Query("""
        UPDATE venta_en_curso_detalle
        SET cantidad_presentacion = :cantidadPresentacion,
            cantidad              = :cantidad,
            precio_unitario       = :precioUnitario,
            tipo_precio           = :tipoPrecio,
            subtotal              = :subtotal
        WHERE id_local = :idLocal
    """)
    /**
     * Unlike actualizarDescuentoLinea, this leaves precio_base_snapshot and
     * activar_descuento_automatico unchanged.
     */
    suspend fun actualizarCantidadYPrecio(
        idLocal: Long,
        cantidadPresentacion: Long?,
        cantidad: Long,
        precioUnitario: Long,
        tipoPrecio: String?,
        subtotal: Long,
    )
}
