/*
 * Reads and writes quotes in cotizacion_en_curso for one usuario_empresa_id through Room. Rows
 * with estado 'BORRADOR' are the open drafts, read either as a Flow that re-emits when the table
 * changes or as a one-shot list, oldest first in both. Rows with estado 'LOCAL_CONFIRMADA' and a
 * null remote_id form an upload queue. getPendientesDeSubir reads that queue, registrarError
 * records a failed attempt, marcarSubida sets remote_id and so takes the row out, and reencolar or
 * limpiarError clear the error. Each @Query UPDATE writes fecha_actualizacion from a value the
 * caller passes, and no query here reads the clock.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CotizacionEnCursoDao {

    // ── QUERIES ───────────────────────────────────────────────────────────────

    @Query("""
        SELECT * FROM cotizacion_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId AND estado = 'BORRADOR'
        ORDER BY fecha_creacion ASC
    """)
    /**
     * Oldest draft comes first, and Room re-emits the list whenever the table changes. A row
     * leaves this list as soon as cambiarEstado moves it off 'BORRADOR'.
     */
    fun getCotizacionesEnCursoFlow(usuarioEmpresaId: Long): Flow<List<CotizacionEnCursoEntity>>

    /** Snapshot de una sola vez. */
    @Query("""
        SELECT * FROM cotizacion_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId AND estado = 'BORRADOR'
        ORDER BY fecha_creacion ASC
    """)
    suspend fun getCotizacionesEnCurso(usuarioEmpresaId: Long): List<CotizacionEnCursoEntity>

    @Query("SELECT * FROM cotizacion_en_curso WHERE id_local = :idLocal")
    suspend fun getById(idLocal: Long): CotizacionEnCursoEntity?

    @Query("SELECT * FROM cotizacion_en_curso WHERE uuid_sync = :uuidSync")
    suspend fun getByUuidSync(uuidSync: String): CotizacionEnCursoEntity?

    @Query("SELECT * FROM cotizacion_en_curso WHERE uuid_sync = :uuidSync")
    fun getByUuidSyncFlow(uuidSync: String): Flow<CotizacionEnCursoEntity?>

    /**
     * Counts the same rows that getCotizacionesEnCursoFlow lists: with three drafts and two
     * confirmed rows for the user, it emits 3.
     */
    @Query("SELECT COUNT(*) FROM cotizacion_en_curso WHERE usuario_empresa_id = :usuarioEmpresaId AND estado = 'BORRADOR'")
    fun contarCotizacionesEnCursoFlow(usuarioEmpresaId: Long): Flow<Int>

    // ── HISTORIAL POR FECHA ───────────────────────────────────────────────────

    /**
     * Cotizaciones LOCAL_CONFIRMADA cuyo fecha_creacion cae entre [desde] y [hasta]
     * (epoch ms), ordenadas por fecha_creacion DESC (más reciente primero).
     * El Dao nunca convierte fechas.
     */
    @Query("""
        SELECT * FROM cotizacion_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND fecha_creacion BETWEEN :desde AND :hasta
        ORDER BY fecha_creacion DESC
    """)
    /**
     * BETWEEN includes both ends, so desde = 1000 and hasta = 2000 keep rows stamped 1000 and
     * 2000. A desde greater than hasta yields an empty list.
     */
    fun getConfirmadasPorFechaFlow(
        usuarioEmpresaId: Long,
        desde: Long,
        hasta: Long
    ): Flow<List<CotizacionEnCursoEntity>>

    // ── OUTBOX ────────────────────────────────────────────────────────────────

    /**
     * Cotizaciones locales confirmadas pero aún no sincronizadas con el servidor,
     * ordenadas por fecha de creación (las más antiguas primero).
     * remote_id IS NULL ⟺ nunca se subió con éxito.
     * Solo incluye ultimo_error_codigo NULL, 0 o >= 500; el resto de códigos queda excluido.
     */
    @Query("""
        SELECT * FROM cotizacion_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND remote_id IS NULL
          AND (ultimo_error_codigo IS NULL
               OR ultimo_error_codigo = 0
               OR ultimo_error_codigo >= 500)
        ORDER BY fecha_creacion ASC
    """)
    /**
     * Worked case: after registrarError with codigo 422 the row drops out of this list, and
     * reencolar sets the code back to NULL so it returns. A code of 503 keeps the row in the list
     * on every call.
     */
    suspend fun getPendientesDeSubir(usuarioEmpresaId: Long): List<CotizacionEnCursoEntity>

    /**
     * Conteo reactivo de cotizaciones locales pendientes de subir.
     * Cuenta todas las no sincronizadas, sin filtrar por error.
     */
    @Query("""
        SELECT COUNT(*) FROM cotizacion_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND remote_id IS NULL
    """)
    /**
     * With no error filter, this count can exceed the size of getPendientesDeSubir: one row with
     * code 400 and one with code 503 count as 2, while the list holds 1.
     */
    fun contarPendientesDeSubirFlow(usuarioEmpresaId: Long): Flow<Int>

    /**
     * Vuelve a poner en cola una cotización aún no subida: limpia el último
     * error de sync y actualiza fecha_actualizacion.
     */
    @Query("""
        UPDATE cotizacion_en_curso
        SET ultimo_error_codigo  = NULL,
            ultimo_error_mensaje = NULL,
            fecha_actualizacion  = :fechaActualizacion
        WHERE id_local = :idLocal AND remote_id IS NULL
    """)
    /**
     * The remote_id IS NULL guard makes this a no-op for rows already uploaded, and an unknown
     * idLocal also changes nothing.
     */
    suspend fun reencolar(
        idLocal: Long,
        fechaActualizacion: Long
    )

    // ── SYNC ──────────────────────────────────────────────────────────────────

    @Query("""
        UPDATE cotizacion_en_curso
        SET remote_id            = :remoteId,
            numero_interno       = :numeroInterno,
            ultimo_error_codigo  = NULL,
            ultimo_error_mensaje = NULL,
            fecha_ultimo_intento = NULL,
            fecha_actualizacion  = :fechaActualizacion
        WHERE id_local = :idLocal
    """)
    /**
     * There is no remote_id guard, so a second call overwrites the earlier remote_id and
     * numero_interno. After any call the row no longer matches either pending-upload query.
     */
    suspend fun marcarSubida(
        idLocal: Long,
        remoteId: Long,
        numeroInterno: Long,
        fechaActualizacion: Long
    )

    // ── WRITE ─────────────────────────────────────────────────────────────────

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertar(cotizacion: CotizacionEnCursoEntity): Long

    /**
     * Rewrites every column of the row whose id_local matches. An entity read before a targeted
     * update such as registrarError therefore puts the older values back.
     */
    @Update
    suspend fun actualizar(cotizacion: CotizacionEnCursoEntity)

    @Query("""
        UPDATE cotizacion_en_curso
        SET subtotal            = :subtotal,
            total_impuesto      = :totalImpuesto,
            total_descuento     = :totalDescuento,
            total               = :total,
            fecha_actualizacion = :fechaActualizacion
        WHERE id_local = :idLocal
    """)
    /**
     * Stores the four amounts exactly as given; nothing here checks that total agrees with
     * subtotal, tax and discount.
     */
    suspend fun actualizarTotales(
        idLocal: Long,
        subtotal: Long,
        totalImpuesto: Long,
        totalDescuento: Long,
        total: Long,
        fechaActualizacion: Long
    )

    @Query("""
        UPDATE cotizacion_en_curso
        SET ultimo_error_codigo  = :codigo,
            ultimo_error_mensaje = :mensaje,
            fecha_ultimo_intento = :fechaIntento,
            fecha_actualizacion  = :fechaActualizacion
        WHERE id_local = :idLocal
    """)
    /**
     * The codigo decides whether the row is retried: 0, or 500 and above, keeps it in
     * getPendientesDeSubir, while any other value takes it out until the error is cleared.
     */
    suspend fun registrarError(
        idLocal: Long,
        codigo: Int,
        mensaje: String,
        fechaIntento: Long,
        fechaActualizacion: Long
    )

    @Query("""
        UPDATE cotizacion_en_curso
        SET ultimo_error_codigo  = NULL,
            ultimo_error_mensaje = NULL,
            fecha_ultimo_intento = NULL,
            fecha_actualizacion  = :fechaActualizacion
        WHERE id_local = :idLocal
    """)
    /**
     * Unlike reencolar, this also clears fecha_ultimo_intento, and it runs whether or not
     * remote_id is set.
     */
    suspend fun limpiarError(idLocal: Long, fechaActualizacion: Long)

    /**
     * estado is free text, and the reads here match only 'BORRADOR' and 'LOCAL_CONFIRMADA'. Any
     * other value hides the row from every estado-filtered list and count, though getById still
     * finds it.
     */
    @Query("UPDATE cotizacion_en_curso SET estado = :estado, fecha_actualizacion = :fechaActualizacion WHERE id_local = :idLocal")
    suspend fun cambiarEstado(idLocal: Long, estado: String, fechaActualizacion: Long)

    /**
     * Deletes only the header row; the detail table has its own eliminarByCotizacionId in
     * CotizacionEnCursoDetalleDao.
     */
    @Query("DELETE FROM cotizacion_en_curso WHERE id_local = :idLocal")
    suspend fun eliminarById(idLocal: Long)
}
