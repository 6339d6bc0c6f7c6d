package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoPagoEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.math.BigDecimal
import java.util.UUID

class VentaLocalRepository {

    /**
     * Registra localmente un despacho que ya existe en el backend ([remoteId]), con un UUID-sync
     * nuevo y en estado LOCAL_CONFIRMADA. El total se guarda escalado a 4 decimales.
     *
     * @param bodegaId bodega desde donde se despachó.
     */
    suspend fun registrarDespachoLocal(
        remoteId: Long,
        aperturaCajaId: Long?,
        usuarioEmpresaId: Long,
        bodegaId: Long,
        tipoVenta: String,
        clienteId: Long?,
        clienteNombre: String?,
        total: BigDecimal,
    ) {
        // One timestamp feeds both creadoAt and actualizadoAt, so a fresh row has the two equal.
        val ahora = System.currentTimeMillis()
        // The total is stored as a Long in ten-thousandths, so 12.5 becomes 125000. Digits past
        // the fourth decimal are truncated, so 1.23456 becomes 12345. Values beyond the Long range
        // do not throw; only their low 64 bits are kept.
        db().ventaEnCursoDao().insertar(
            VentaEnCursoEntity(
                uuidSync = UUID.randomUUID().toString(),
                usuarioEmpresaId = usuarioEmpresaId,
                bodegaId = bodegaId,
                aperturaCajaId = aperturaCajaId,
                tipoVenta = tipoVenta,
                clienteId = clienteId,
                clienteAliasAdHoc = clienteNombre,
                total = total.movePointRight(4).toLong(),
                remoteId = remoteId,
                estadoVenta = "LOCAL_CONFIRMADA",
                creadoAt = ahora,
                actualizadoAt = ahora,
            ),
        )
    }

    /** Guarda el cliente asignado al pedido en curso. */
    suspend fun guardarClientePedido(
        uuidSync: String,
        clienteId: Long?,
        nombre: String?,
        nit: String?,
        aliasCF: String?,
    ) {
        db().ventaEnCursoDao().actualizarClientePedido(uuidSync, clienteId, nombre, nit, aliasCF, System.currentTimeMillis())
    }

    /** Quita la asignación de cliente del pedido. */
    suspend fun limpiarClientePedido(uuidSync: String) {
        db().ventaEnCursoDao().limpiarClientePedido(uuidSync, System.currentTimeMillis())
    }

    /**
     * Guarda el tipo de venta y la observación del pedido. Una observación en blanco se guarda
     * como null.
     */
    suspend fun guardarOpcionesVenta(uuidSync: String, tipoVenta: String, observacion: String?) {
        // Blank or whitespace-only text becomes null. Non-blank text is stored untrimmed.
        val obs = observacion?.takeIf { it.isNotBlank() }
        db().ventaEnCursoDao().actualizarOpcionesVenta(uuidSync, tipoVenta, obs, System.currentTimeMillis())
    }

    /** UUIDs de las ventas en curso del usuario que ya tienen cliente asignado. */
    fun observarClientesConCliente(usuarioEmpresaId: Long): Flow<Set<String>> =
        db().ventaEnCursoDao().getVentasEnCursoFlow(usuarioEmpresaId)
            .map { ventas -> ventas.asSequence().filter { it.clienteId != null }.map { it.uuidSync }.toHashSet() }

    /**
     * Null when no row has this uuidSync.
     */
    suspend fun obtenerEncabezado(uuidSync: String): VentaEnCursoEntity? =
        db().ventaEnCursoDao().getByUuidSync(uuidSync)

    /**
     * Guarda en la venta local los datos devueltos por el backend (identidad remota, numeración
     * y estado). No hace nada si la venta no existe.
     */
    suspend fun guardarDatosServidor(
        uuidSync: String,
        remoteId: Long,
        numeroInterno: Long?,
        numeroDocumento: String?,
        estadoNegocio: String?,
    ) {
        val dao = db().ventaEnCursoDao()
        // The DAO update is keyed by idLocal, so the row is looked up by uuidSync first. An
        // unknown uuidSync returns without raising any error.
        val venta = dao.getByUuidSync(uuidSync) ?: return
        dao.guardarDatosServidor(
            venta.idLocal, remoteId, numeroInterno, numeroDocumento, estadoNegocio,
            System.currentTimeMillis(),
        )
    }

    fun getPendientesSyncFlow(usuarioEmpresaId: Long): Flow<List<VentaEnCursoEntity>> =
        db().ventaEnCursoDao().getPendientesSyncFlow(usuarioEmpresaId)

    /** Ventas confirmadas del usuario dentro de la apertura de caja indicada. */
    fun getConfirmadasDeTurnoFlow(usuarioEmpresaId: Long, aperturaCajaId: Long): Flow<List<VentaEnCursoEntity>> =
        db().ventaEnCursoDao().getConfirmadasDeTurnoFlow(usuarioEmpresaId, aperturaCajaId)

    /** Ventas que no forman parte de la apertura vigente. */
    fun getFueraDelTurnoVigenteFlow(aperturaVigenteId: Long): Flow<List<VentaEnCursoEntity>> =
        db().ventaEnCursoDao().getFueraDelTurnoVigenteFlow(aperturaVigenteId)

    /** Cantidad de ventas retenidas localmente del usuario. */
    fun contarRetenidasLocalFlow(usuarioEmpresaId: Long): Flow<Int> =
        db().ventaEnCursoDao().contarRetenidasLocalFlow(usuarioEmpresaId)

    suspend fun lineasDeVenta(idLocal: Long): List<VentaEnCursoDetalleEntity> =
        db().ventaEnCursoDetalleDao().getDetalles(idLocal)

    suspend fun pagosDeVenta(idLocal: Long): List<VentaEnCursoPagoEntity> =
        db().ventaEnCursoPagoDao().getPagos(idLocal)

    /**
     * Reabre la venta para edición: limpia error → quita la apertura → estado BORRADOR → libera
     * para sync. No hace nada si la venta no existe.
     */
    suspend fun revertirParaEditar(uuidSync: String) {
        val dao = db().ventaEnCursoDao()
        // An unknown uuidSync returns without error, as in guardarDatosServidor.
        val venta = dao.getByUuidSync(uuidSync) ?: return
        // All four writes share this timestamp. They are separate calls, so an exception partway
        // leaves the earlier steps applied.
        val ahora = System.currentTimeMillis()
        dao.limpiarError(venta.idLocal, ahora)
        // Passing null clears the apertura link. The public sellarApertura takes only a non-null
        // id, so this path is the one that unlinks.
        dao.sellarApertura(venta.idLocal, null, ahora)
        dao.cambiarEstado(venta.idLocal, "BORRADOR", ahora)
        dao.liberarParaSync(venta.idLocal, ahora)
    }

    /** Ventas todavía sin apertura de caja asignada. */
    fun getSinTurnoFlow(): Flow<List<VentaEnCursoEntity>> = db().ventaEnCursoDao().getSinTurnoFlow()

    /** Liga la venta local a la apertura de caja [aperturaCajaId]. */
    suspend fun sellarApertura(idLocal: Long, aperturaCajaId: Long) {
        db().ventaEnCursoDao().sellarApertura(idLocal, aperturaCajaId, System.currentTimeMillis())
    }

}
