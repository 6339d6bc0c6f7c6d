package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toDocumentoParaPdf
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toDocumentoVentaParaPdf
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import java.util.logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

class VentaLocalRepository {

    /** Cuenta ventas sin sincronizar. */
    fun contarSinSubirFlow(usuarioEmpresaId: Long): Flow<Int> =
        db().ventaEnCursoDao().contarSinSubirFlow(usuarioEmpresaId)

    /**
     * Ventas confirmadas en un rango de fechas.
     */
    fun getConfirmadasPorFecha(
        usuarioEmpresaId: Long,
        desde: Long,
        hasta: Long,
    ): Flow<List<VentaEnCursoEntity>> =
        db().ventaEnCursoDao().getConfirmadasPorFechaFlow(usuarioEmpresaId, desde, hasta)

    /** Cuenta ventas confirmadas. */
    fun contarConfirmadas(usuarioEmpresaId: Long): Flow<Int> =
        db().ventaEnCursoDao().contarConfirmadasFlow(usuarioEmpresaId)

    suspend fun confirmarCotizacionLocal(
        uuidSync: String,
        clienteId: Long?,
        clienteNombre: String,
        fechaVencimiento: Long? = null,
        observacion: String? = null,
        nombreReferencia: String? = null,
    ) {
        val db = db()
        // Reading the cotización, requesting the next number and applying the confirmation share
        // one immediate transaction, so the write lock is taken before the first read and no other
        // writer can change the row in between.
        db.useWriterConnection { transactor ->
            transactor.immediateTransaction {
                // A missing cotización or one without detalles returns silently; the number is
                // requested only after both checks pass.
                val cot = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return@immediateTransaction
                val detalles = db.cotizacionEnCursoDetalleDao().getDetalles(cot.idLocal)
                if (detalles.isEmpty()) return@immediateTransaction

                // Número correlativo de cotización.
                val numeroFormateado = prefsDataSource.getProximoNumeroCotizacionFormateado()
                    .takeIf { it.isNotBlank() }

                db.cotizacionEnCursoDao().aplicarConfirmacion(
                    idLocal = cot.idLocal,
                    clienteId = clienteId,
                    clienteNombre = clienteNombre,
                    fechaVencimiento = fechaVencimiento,
                    observacion = observacion,
                    nombreReferencia = nombreReferencia,
                    numeroFormateado = numeroFormateado,
                    ts = System.currentTimeMillis(),
                )
            }
        }
    }

    /**
     * Obtiene una cotización por uuidSync y la convierte a [VentaDetalleResponse] para generar
     * el PDF. Devuelve null si no existe o no tiene detalles.
     *
     * Si [creadoPorNombre] se pasa, se incluye en el documento.
     */
    suspend fun obtenerCotizacionParaDocumento(
        uuidSync: String,
        creadoPorNombre: String? = null,
    ): VentaDetalleResponse? {
        val db = db()
        val cot = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return null
        val detalles = db.cotizacionEnCursoDetalleDao().getDetalles(cot.idLocal)
        if (detalles.isEmpty()) return null
        return cot.toDocumentoParaPdf(detalles, creadoPorNombre)
    }

    /**
     * Obtiene una venta por uuidSync y la convierte a [VentaDetalleResponse]
     * para generar el PDF. Devuelve null si no existe o no tiene detalles.
     *
     * Si [creadoPorNombre] se pasa, se incluye en el documento.
     */
    suspend fun obtenerVentaParaDocumento(
        uuidSync: String,
        creadoPorNombre: String? = null,
    ): VentaDetalleResponse? {
        val db = db()
        // Returns null both when the venta is missing and when it has no detalles, so callers
        // cannot tell these cases apart.
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync) ?: return null
        val detalles = db.ventaEnCursoDetalleDao().getDetalles(venta.idLocal)
        if (detalles.isEmpty()) return null
        return venta.toDocumentoVentaParaPdf(detalles, creadoPorNombre)
    }

    /**
     * Versión Flow de [obtenerCotizacionParaDocumento].
     * Emite el documento de cotización cada vez que el registro cambia en Room.
     */
    fun observarCotizacionNumeradaParaDocumento(
        uuidSync: String,
        creadoPorNombre: String? = null,
    ): Flow<VentaDetalleResponse> {
        val db = db()
        val cotizacionFlow = db
            .cotizacionEnCursoDao()
            .getByUuidSyncFlow(uuidSync)
        // mapNotNull skips emissions while the row is missing or has no detalles, so collectors
        // never receive null and may wait until a valid document exists.
        return cotizacionFlow.mapNotNull { cot ->
            cot ?: return@mapNotNull null
            // Detalles are read once per cotización emission; this flow re-emits only when the
            // cotización row changes.
            val detalles = db.cotizacionEnCursoDetalleDao().getDetalles(cot.idLocal)
            if (detalles.isEmpty()) null
            else cot.toDocumentoParaPdf(detalles = detalles, creadoPorNombre = creadoPorNombre)
        }
    }

    fun getCotizacionesConfirmadasPorFecha(
        usuarioEmpresaId: Long,
        desde: Long,
        hasta: Long,
    ): Flow<List<CotizacionEnCursoEntity>> =
        db().cotizacionEnCursoDao().getConfirmadasPorFechaFlow(usuarioEmpresaId, desde, hasta)


    /** Recalcula totales y saldo pendiente de una venta. */
    private suspend fun recalcularTotalesVenta(db: TiendaAppDatabase, idLocal: Long) {
        val subtotal = db.ventaEnCursoDetalleDao().calcularSubtotal(idLocal)
        val totalPagado = db.ventaEnCursoPagoDao().calcularTotalPagado(idLocal)
        val now = System.currentTimeMillis()
        // Taxes and discount are always written as zero, so total equals subtotal.
        db.ventaEnCursoDao().actualizarTotales(
            idLocal = idLocal,
            subtotal = subtotal,
            impuestosTotal = 0L,
            descuento = 0L,
            total = subtotal,
            totalPagado = totalPagado,
            saldoPendiente = subtotal - totalPagado,
            ts = now,
        )
    }

    /** Recalcula totales de una cotización. */
    private suspend fun recalcularTotalesCotizacion(db: TiendaAppDatabase, idLocal: Long) {
        val subtotal = db.cotizacionEnCursoDetalleDao().calcularSubtotal(idLocal)
        val now = System.currentTimeMillis()
        // Quotations store no payments, so only subtotal and total are refreshed; total mirrors
        // subtotal with zero tax and discount.
        db.cotizacionEnCursoDao().actualizarTotales(
            idLocal = idLocal,
            subtotal = subtotal,
            impuestosTotal = 0L,
            descuento = 0L,
            total = subtotal,
            ts = now,
        )
    }

    companion object {
        val log: Logger = Logger.getLogger(VentaLocalRepository::class.java.name)
    }
}
