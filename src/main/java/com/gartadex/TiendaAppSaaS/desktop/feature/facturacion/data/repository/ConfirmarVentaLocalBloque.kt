/*
 * Confirms a locally stored draft sale found by its sync uuid. It writes the chosen client,
 * cash-register opening and receiver data onto the sale, replaces its payment rows with the given
 * list, recalculates totals and sets the state to LOCAL_CONFIRMADA. These steps open no
 * transaction of their own; ConfirmarVentaLocalConexion runs them inside one so the writes land
 * together.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoPagoEntity

internal class ConfirmarVentaLocalBloque(
    private val db: TiendaAppDatabase,
    private val uuidSync: String,
    private val clienteId: Long?,
    private val clienteNombre: String?,
    private val nombreReferencia: String?,
    private val aperturaCajaId: Long?,
    private val receptorNit: String?,
    private val receptorNombre: String?,
    private val receptorDireccion: String?,
    private val pagos: List<PagoLocal>,
    private val repository: VentaLocalRepository
) {

    suspend operator fun invoke() {
        // A uuid with no local sale throws, which aborts the surrounding transaction before
        // anything is written.
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
            ?: throw IllegalStateException("Venta no encontrada en la base local: uuid=$uuidSync")

        // Only BORRADOR sales are confirmed; any other state is logged and the call returns with
        // no writes, so calling again on an already confirmed sale has no effect.
        if (venta.estado != "BORRADOR") {
            VentaLocalRepository.log.warning(
                "confirmarVentaLocal() ignorada: estado=${venta.estado} (esperado BORRADOR)",
            )
            return
        }

        // Actualizar datos del cliente asignado en la venta
        db.ventaEnCursoDao().actualizar(venta.copy(
            clienteId = clienteId,
            clienteNombreSnapshot = clienteNombre,
            nombreReferencia = nombreReferencia,
            aperturaCajaId = aperturaCajaId,
            receptorNit = receptorNit,
            receptorNombre = receptorNombre,
            receptorDireccion = receptorDireccion,
            fechaActualizacion = System.currentTimeMillis()
        ))

        // Reemplazar pagos
        db.ventaEnCursoPagoDao().eliminarByVentaId(venta.idLocal)
        // Payments get orden numbers from 1 in list order, e.g. cash then card become 1 and 2; an
        // empty list leaves the sale with no payment rows.
        pagos.forEachIndexed { index, pago ->
            db.ventaEnCursoPagoDao().insertar(
                VentaEnCursoPagoEntity(
                    ventaEnCursoId = venta.idLocal,
                    tipoPago = pago.tipoPago,
                    monto = pago.monto,
                    montoRecibido = pago.montoRecibido,
                    referencia = pago.referencia,
                    orden = index + 1
                )
            )
        }

        // Recalcular totales y transicionar de BORRADOR a LOCAL_CONFIRMADA
        repository.recalcularTotalesVenta(db, venta.idLocal)
        db.ventaEnCursoDao().cambiarEstado(
            idLocal = venta.idLocal,
            estado = "LOCAL_CONFIRMADA",
            fechaActualizacion = System.currentTimeMillis()
        )

        VentaLocalRepository.log.info(
            "confirmarVentaLocal() uuid=$uuidSync idLocal=${venta.idLocal} -> LOCAL_CONFIRMADA",
        )
    }
}
