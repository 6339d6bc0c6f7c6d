package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import kotlinx.coroutines.flow.Flow

/**
 * Access to venta_en_curso. estado and motivo_local are stored as raw strings matched against
 * literals in the queries.
 */
@Dao
interface VentaEnCursoDao {

    // ── INSERT ────────────────────────────────────────────────────────────────

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertar(venta: VentaEnCursoEntity): Long

    // ── UPDATE ────────────────────────────────────────────────────────────────

    @Update
    suspend fun actualizar(venta: VentaEnCursoEntity)

    // ── QUERY — por estado y usuario ─────────────────────────────────────────

    /** Ventas en borrador de un usuario — feed reactivo. */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId AND estado = 'BORRADOR'
        ORDER BY fecha_creacion ASC
    """)
    /**
     * Room re-emits this list whenever venta_en_curso changes. Oldest draft first.
     */
    fun getVentasEnCursoFlow(usuarioEmpresaId: Long): Flow<List<VentaEnCursoEntity>>

    /** Ventas en borrador de un usuario — lectura puntual. */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId AND estado = 'BORRADOR'
        ORDER BY fecha_creacion ASC
    """)
    /**
     * Same query as getVentasEnCursoFlow, but read once.
     */
    suspend fun getVentasEnCurso(usuarioEmpresaId: Long): List<VentaEnCursoEntity>

    /** Confirmadas en un rango de fechas — feed reactivo. */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND fecha_creacion BETWEEN :desde AND :hasta
        ORDER BY fecha_creacion DESC
    """)
    /**
     * BETWEEN includes both ends. desde and hasta must use the same units as fecha_creacion.
     */
    fun getConfirmadasPorFechaFlow(usuarioEmpresaId: Long, desde: Long, hasta: Long): Flow<List<VentaEnCursoEntity>>

    /** Ventas confirmadas de un usuario cuya apertura es la indicada. */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND apertura_caja_id = :aperturaCajaId
        ORDER BY fecha_creacion DESC
    """)
    fun getConfirmadasDeTurnoFlow(usuarioEmpresaId: Long, aperturaCajaId: Long): Flow<List<VentaEnCursoEntity>>

    @Query("""
        SELECT * FROM venta_en_curso
        WHERE apertura_caja_id = :aperturaId
          AND estado != 'BORRADOR'
        ORDER BY fecha_creacion DESC
    """)
    /**
     * Matches every state except BORRADOR, not only LOCAL_CONFIRMADA, and is not scoped by user,
     * unlike getConfirmadasDeTurnoFlow.
     */
    fun getConfirmadasPorAperturaFlow(aperturaId: Long): Flow<List<VentaEnCursoEntity>>

    /**
     * Pedidos confirmados localmente que aún NO están en el servidor y que NO pertenecen
     * al turno vigente (o ni siquiera tienen apertura).
     * Ordenados del más reciente al más viejo.
     */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE estado = 'LOCAL_CONFIRMADA'
          AND venta_remote_id IS NULL
          AND (apertura_caja_id IS NULL OR apertura_caja_id != :aperturaVigenteId)
        ORDER BY fecha_creacion DESC
    """)
    /**
     * apertura_caja_id != x is NULL for a NULL column, so the explicit IS NULL check is needed to
     * include sales with no turno. This feed covers all users.
     */
    fun getFueraDelTurnoVigenteFlow(aperturaVigenteId: Long): Flow<List<VentaEnCursoEntity>>

    /**
     * Pedidos de un usuario confirmados localmente pero aún sin confirmación remota.
     */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND venta_remote_id IS NULL
        ORDER BY fecha_creacion DESC
    """)
    /**
     * Scoped to the user, and unlike getFueraDelTurnoVigenteFlow it ignores the turno.
     */
    fun getPendientesSyncFlow(usuarioEmpresaId: Long): Flow<List<VentaEnCursoEntity>>

    /** Contador de ventas LOCAL_CONFIRMADA sin subir al servidor. */
    @Query("""
        SELECT COUNT(*) FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND venta_remote_id IS NULL
    """)
    /**
     * Unlike contarConfirmadasFlow, this excludes rows that already have venta_remote_id.
     */
    fun contarSinSubirFlow(usuarioEmpresaId: Long): Flow<Int>

    /** Total de ventas confirmadas localmente, sincronizadas o no. */
    @Query("""
        SELECT COUNT(*) FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId AND estado = 'LOCAL_CONFIRMADA'
    """)
    fun contarConfirmadasFlow(usuarioEmpresaId: Long): Flow<Int>

    /**
     * Cambia el estado y la fecha de actualización de una venta en un solo UPDATE.
     */
    @Query("""
        UPDATE venta_en_curso
        SET estado = :estado, fecha_actualizacion = :fechaActualizacion
        WHERE id_local = :idLocal
    """)
    /**
     * estado is written as given, with no check on the current state. It must match the literals
     * the queries filter on, such as 'BORRADOR' and 'LOCAL_CONFIRMADA', or the row drops out of
     * every list.
     */
    suspend fun cambiarEstado(idLocal: Long, estado: String, fechaActualizacion: Long)

    // ── QUERY — por id ────────────────────────────────────────────────────────

    @Query("SELECT * FROM venta_en_curso WHERE id_local = :idLocal")
    suspend fun getById(idLocal: Long): VentaEnCursoEntity?

    /** Busca por UUID de sync. */
    @Query("SELECT * FROM venta_en_curso WHERE uuid_sync = :uuidSync")
    suspend fun getByUuidSync(uuidSync: String): VentaEnCursoEntity?

    // ── Queries de sincronización / reintentos ────────────────────────────────

    /** Todas las entidades con error pendiente, independientemente del usuario. */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE ultimo_error_codigo IS NOT NULL
        ORDER BY fecha_ultimo_intento DESC
    """)
    /**
     * Ordered by the last attempt. In SQLite, NULL fecha_ultimo_intento values sort last under
     * DESC.
     */
    fun getVentasConErrorFlow(): Flow<List<VentaEnCursoEntity>>

    // ── COUNT ─────────────────────────────────────────────────────────────────

    @Query("SELECT COUNT(*) FROM venta_en_curso WHERE usuario_empresa_id = :usuarioEmpresaId")
    fun contarVentasEnCursoFlow(usuarioEmpresaId: Long): Flow<Int>

    // ── Queries de edición del borrador ──────────────────────────────────────

    /**
     * Actualiza los totales de una venta en un único UPDATE.
     */
    @Query("""
        UPDATE venta_en_curso
        SET subtotal               = :subtotal,
            total_impuesto         = :totalImpuesto,
            total_descuento        = :totalDescuento,
            total                  = :total,
            total_pagado_local     = :totalPagadoLocal,
            saldo_pendiente_local  = :saldoPendienteLocal,
            fecha_actualizacion    = :fechaActualizacion
        WHERE id_local = :idLocal
    """)
    /**
     * Writes every total unconditionally, with no estado guard.
     */
    suspend fun actualizarTotales(
        idLocal: Long,
        subtotal: Long,
        totalImpuesto: Long,
        totalDescuento: Long,
        total: Long,
        totalPagadoLocal: Long,
        saldoPendienteLocal: Long,
        fechaActualizacion: Long,
    )

    /** Guarda el error de sincronización. */
    @Query("""
        UPDATE venta_en_curso
        SET ultimo_error_codigo  = :codigo,
            ultimo_error_mensaje = :mensaje,
            fecha_ultimo_intento = :fechaIntento,
            fecha_actualizacion  = :fechaActualizacion
        WHERE id_local = :idLocal
    """)
    /**
     * Setting ultimo_error_codigo makes the row appear in getVentasConErrorFlow.
     */
    suspend fun registrarError(
        idLocal: Long,
        codigo: Int,
        mensaje: String,
        fechaIntento: Long,
        fechaActualizacion: Long,
    )

    /** Limpia el error de sincronización. */
    @Query("""
        UPDATE venta_en_curso
        SET ultimo_error_codigo  = NULL,
            ultimo_error_mensaje = NULL,
            fecha_ultimo_intento = NULL,
            fecha_actualizacion  = :fechaActualizacion
        WHERE id_local = :idLocal
    """)
    /**
     * Also nulls fecha_ultimo_intento, so no attempt time survives once the error is cleared.
     */
    suspend fun limpiarError(idLocal: Long, fechaActualizacion: Long)

    /** Guarda el remoteId de la venta. */
    @Query("""
        UPDATE venta_en_curso
        SET venta_remote_id = :remoteId, fecha_actualizacion = :ts
        WHERE id_local = :idLocal
    """)
    /**
     * Once venta_remote_id is non-null, the sale no longer counts as pending, ready to sync, or
     * from another turno.
     */
    suspend fun guardarRemoteId(idLocal: Long, remoteId: Long, ts: Long)

    /**
     * Persiste los datos devueltos por el servidor: remoteId, numeroInterno,
     * numeroDocumento y estadoNegocio.
     */
    @Query("""
        UPDATE venta_en_curso
        SET venta_remote_id  = :remoteId,
            numero_interno   = :numeroInterno,
            numero_documento = :numeroDocumento,
            estado_negocio   = :estadoNegocio,
            fecha_actualizacion = :ts
        WHERE id_local = :idLocal
    """)
    /**
     * The nullable arguments overwrite their columns, so passing null erases any value already
     * stored there. A non-null remoteId removes the sale from every pending or sync list.
     */
    suspend fun guardarDatosServidor(
        idLocal: Long,
        remoteId: Long,
        numeroInterno: Long?,
        numeroDocumento: String?,
        estadoNegocio: String?,
        ts: Long,
    )

    // ── Queries de envío local-first ──────────────────────────────────────────

    /** Cuenta las ventas retenidas por respaldo de red con turno asignado. */
    @Query("""
        SELECT COUNT(*) FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND retenida_local = 1
          AND motivo_local = 'RESPALDO_RED'
          AND apertura_caja_id IS NOT NULL
    """)
    /**
     * Counts only RESPALDO_RED retentions that have a turno, as a one-time read.
     */
    suspend fun contarRetenidasLocal(usuarioEmpresaId: Long): Int

    @Query("""
        SELECT COUNT(*) FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND retenida_local = 1
          AND motivo_local = 'RESPALDO_RED'
          AND apertura_caja_id IS NOT NULL
    """)
    /**
     * Reactive version of contarRetenidasLocal with the same filter.
     */
    fun contarRetenidasLocalFlow(usuarioEmpresaId: Long): Flow<Int>

    /** Ventas listas para enviar al servidor: LOCAL_CONFIRMADAS, no enviadas, no retenidas y con turno. */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND venta_remote_id IS NULL
          AND retenida_local = 0
          AND apertura_caja_id IS NOT NULL
        ORDER BY fecha_creacion ASC
    """)
    /**
     * Only rows with a turno and retenida_local = 0 are returned, so a sale must be sealed with
     * sellarApertura or adopted before it can sync. Oldest first, so sales go up in creation
     * order.
     */
    suspend fun getListasParaSync(usuarioEmpresaId: Long): List<VentaEnCursoEntity>

    /** Asigna (o quita, con null) el turno de una venta. */
    @Query("""
        UPDATE venta_en_curso
        SET apertura_caja_id = :aperturaCajaId, fecha_actualizacion = :ts
        WHERE id_local = :idLocal
    """)
    /**
     * Passing null removes the sale from getListasParaSync and makes it appear in getSinTurnoFlow.
     */
    suspend fun sellarApertura(idLocal: Long, aperturaCajaId: Long?, ts: Long)

    /**
     * Pedidos confirmados localmente que aún no subieron al servidor y no
     * pertenecen al turno indicado.
     */
    @Query("""
        SELECT COUNT(*) FROM venta_en_curso
        WHERE estado = 'LOCAL_CONFIRMADA'
          AND venta_remote_id IS NULL
          AND (apertura_caja_id IS NULL OR apertura_caja_id != :aperturaCajaId)
    """)
    /**
     * Uses the same filter as getFueraDelTurnoVigenteFlow, across all users.
     */
    suspend fun contarPendientesDeOtroTurno(aperturaCajaId: Long): Int

    /**
     * REASIGNA los pedidos pendientes de otro turno (o sin turno) al turno y usuario dados,
     * y limpia sus errores de sync. No toca pedidos ya sincronizados (venta_remote_id no nulo).
     */
    @Query("""
        UPDATE venta_en_curso
        SET apertura_caja_id     = :aperturaCajaId,
            usuario_empresa_id   = :usuarioEmpresaId,
            ultimo_error_codigo  = NULL,
            ultimo_error_mensaje = NULL,
            fecha_ultimo_intento = NULL,
            fecha_actualizacion  = :ts
        WHERE estado = 'LOCAL_CONFIRMADA'
          AND venta_remote_id IS NULL
          AND (apertura_caja_id IS NULL OR apertura_caja_id != :aperturaCajaId)
    """)
    /**
     * Reassigns rows of every user, not only the given one, using the same filter as
     * contarPendientesDeOtroTurno, so counting first predicts how many rows move. Clearing the
     * error columns drops adopted rows from getVentasConErrorFlow. retenida_local is left as is,
     * so retained rows stay out of getListasParaSync.
     */
    suspend fun adoptarPendientesEnTurno(usuarioEmpresaId: Long, aperturaCajaId: Long, ts: Long)

    /**
     * La venta más antigua retenida por respaldo de red con turno asignado.
     */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND retenida_local = 1
          AND motivo_local = 'RESPALDO_RED'
          AND apertura_caja_id IS NOT NULL
        ORDER BY fecha_creacion ASC
        LIMIT 1
    """)
    /**
     * Returns null when there are no matching rows.
     */
    suspend fun getMasAntiguaRetenida(usuarioEmpresaId: Long): VentaEnCursoEntity?

    /** Marca una venta como retenida con el motivo dado. */
    @Query("""
        UPDATE venta_en_curso
        SET retenida_local = 1, motivo_local = :motivo, fecha_actualizacion = :ts
        WHERE id_local = :idLocal
    """)
    suspend fun marcarRetenida(idLocal: Long, motivo: String, ts: Long)

    /**
     * Marca una venta como retenida CONSERVANDO su motivo_local existente.
     */
    @Query("""
        UPDATE venta_en_curso
        SET retenida_local = 1, fecha_actualizacion = :ts
        WHERE id_local = :idLocal
    """)
    /**
     * Leaves motivo_local untouched, unlike marcarRetenida.
     */
    suspend fun marcarRetenidaConservandoMotivo(idLocal: Long, ts: Long)

    /** Libera una venta retenida para que vuelva a ser candidata de sync. */
    @Query("""
        UPDATE venta_en_curso
        SET retenida_local = 0, fecha_actualizacion = :ts
        WHERE id_local = :idLocal
    """)
    /**
     * Does not reset motivo_local or check estado.
     */
    suspend fun liberarParaSync(idLocal: Long, ts: Long)

    /**
     * Libera TODAS las ventas retenidas con turno asignado del usuario, para que vuelvan
     * a ser candidatas de sync. Sólo toca filas marcadas — idempotente.
     */
    @Query("""
        UPDATE venta_en_curso
        SET retenida_local = 0, fecha_actualizacion = :ts
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND retenida_local = 1
          AND apertura_caja_id IS NOT NULL
    """)
    /**
     * Releases retained rows of any motivo_local, not only RESPALDO_RED, so it can free rows that
     * contarRetenidasLocal does not count.
     */
    suspend fun liberarTodasParaSync(usuarioEmpresaId: Long, ts: Long)

    /**
     * Limpia el error de sync de las ventas retenidas con turno asignado.
     */
    @Query("""
        UPDATE venta_en_curso
        SET ultimo_error_codigo  = NULL,
            ultimo_error_mensaje = NULL,
            fecha_ultimo_intento = NULL,
            fecha_actualizacion  = :ts
        WHERE usuario_empresa_id = :usuarioEmpresaId
          AND estado = 'LOCAL_CONFIRMADA'
          AND retenida_local = 1
          AND apertura_caja_id IS NOT NULL
    """)
    /**
     * retenida_local is not changed, so these rows stay retained.
     */
    suspend fun limpiarErrorRetenidas(usuarioEmpresaId: Long, ts: Long)

    // ── Edición del pedido aún no cobrado ─────────────────────────────────────

    @Query("""
        UPDATE venta_en_curso
        SET cliente_id              = :clienteId,
            cliente_nombre_snapshot = :nombre,
            receptor_nit            = :nit,
            nombre_referencia       = :aliasCF,
            fecha_actualizacion     = :ts
        WHERE uuid_sync = :uuidSync AND estado = 'BORRADOR'
    """)
    /**
     * Changes a row only while it is BORRADOR. For a confirmed sale or an unknown uuidSync this is
     * a silent no-op.
     */
    suspend fun actualizarClientePedido(
        uuidSync: String,
        clienteId: Long?,
        nombre: String?,
        nit: String?,
        aliasCF: String?,
        ts: Long,
    )

    /**
     * Quita el cliente del borrador, incluido nombre_referencia.
     */
    @Query("""
        UPDATE venta_en_curso
        SET cliente_id              = NULL,
            cliente_nombre_snapshot = NULL,
            receptor_nit            = NULL,
            nombre_referencia       = NULL,
            fecha_actualizacion     = :ts
        WHERE uuid_sync = :uuidSync AND estado = 'BORRADOR'
    """)
    /**
     * Same BORRADOR guard. Confirmed sales keep their cliente.
     */
    suspend fun limpiarClientePedido(uuidSync: String, ts: Long)

    /**
     * Same BORRADOR guard as the cliente edits.
     */
    @Query("""
        UPDATE venta_en_curso
        SET tipo_venta          = :tipoVenta,
            observacion         = :observacion,
            fecha_actualizacion = :ts
        WHERE uuid_sync = :uuidSync AND estado = 'BORRADOR'
    """)
    suspend fun actualizarOpcionesVenta(uuidSync: String, tipoVenta: String, observacion: String?, ts: Long)

    // ── DELETE ────────────────────────────────────────────────────────────────

    @Query("DELETE FROM venta_en_curso WHERE id_local = :idLocal")
    suspend fun eliminarById(idLocal: Long)

    /**
     * Ventas confirmadas sin turno asignado, con la suma de sus pagos en efectivo.
     */
    @Query("""
        SELECT v.id_local                 AS idLocal,
               v.fecha_creacion           AS fechaCreacion,
               v.cliente_nombre_snapshot  AS clienteNombre,
               v.usuario_empresa_id       AS usuarioEmpresaId,
               SUM(p.monto)               AS efectivo
        FROM venta_en_curso v
        JOIN venta_en_curso_pago p ON p.venta_en_curso_id = v.id_local
        WHERE v.estado = 'LOCAL_CONFIRMADA'
          AND v.apertura_caja_id IS NULL
          AND p.tipo_pago = 'EFECTIVO'
        GROUP BY v.id_local
        ORDER BY v.fecha_creacion ASC
    """)
    /**
     * The inner JOIN drops confirmed sales that have no EFECTIVO payment, and SUM adds only the
     * cash rows. For example, cash payments of 50 and 30 plus a card payment of 20 give efectivo =
     * 80. This feed is not filtered by user.
     */
    fun getVentasSinTurnoConEfectivoFlow(): Flow<List<VentaSinTurnoEfectivoRow>>

    /**
     * Cualquier venta confirmada que no tenga turno asignado, sin importar el tipo de pago.
     */
    @Query("""
        SELECT * FROM venta_en_curso
        WHERE estado = 'LOCAL_CONFIRMADA'
          AND apertura_caja_id IS NULL
        ORDER BY fecha_creacion DESC
    """)
    /**
     * All users and any payment type, so every sale in getVentasSinTurnoConEfectivoFlow also
     * appears here.
     */
    fun getSinTurnoFlow(): Flow<List<VentaEnCursoEntity>>
}
