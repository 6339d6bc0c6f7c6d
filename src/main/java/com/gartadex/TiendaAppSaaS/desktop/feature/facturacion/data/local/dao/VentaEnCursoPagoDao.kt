/*
 * Room DAO for the payments recorded against a sale in progress. It inserts payments, reads them
 * in orden order either as a one-shot list or as a Flow, totals their amounts, and deletes them
 * one at a time or all for a sale. Every query filters on venta_en_curso_id except eliminarById,
 * which uses the payment's own id_local.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoPagoEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface VentaEnCursoPagoDao {

    /**
     * ABORT makes a constraint conflict throw instead of replacing an existing row. The returned
     * Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertar(pago: VentaEnCursoPagoEntity): Long

    /**
     * Room re-runs this query and emits a fresh list whenever venta_en_curso_pago changes, so
     * collectors see payments as they are added or removed.
     */
    @Query(
        """
        SELECT * FROM venta_en_curso_pago
        WHERE venta_en_curso_id = :ventaEnCursoId
        ORDER BY orden ASC
    """
    )
    fun getPagosFlow(ventaEnCursoId: Long): Flow<List<VentaEnCursoPagoEntity>>

    /**
     * This is the same query as the Flow version, read once at call time.
     */
    @Query(
        """
        SELECT * FROM venta_en_curso_pago
        WHERE venta_en_curso_id = :ventaEnCursoId
        ORDER BY orden ASC
    """
    )
    suspend fun getPagos(ventaEnCursoId: Long): List<VentaEnCursoPagoEntity>

    /**
     * Suma de los montos pagados de la venta (0 si no hay pagos).
     */
    @Query(
        """
        SELECT COALESCE(SUM(monto), 0)
        FROM venta_en_curso_pago
        WHERE venta_en_curso_id = :ventaEnCursoId
    """
    )
    /**
     * SUM over no rows yields NULL, which COALESCE turns into 0 so the non-null Long return type
     * holds. For example, payments of 500 and 250 give 750.
     */
    suspend fun calcularTotalPagado(ventaEnCursoId: Long): Long

    @Query("DELETE FROM venta_en_curso_pago WHERE id_local = :idLocal")
    suspend fun eliminarById(idLocal: Long)

    /**
     * Removes every payment of the sale and raises no error when there are none.
     */
    @Query("DELETE FROM venta_en_curso_pago WHERE venta_en_curso_id = :ventaEnCursoId")
    suspend fun eliminarByVentaId(ventaEnCursoId: Long)
}
