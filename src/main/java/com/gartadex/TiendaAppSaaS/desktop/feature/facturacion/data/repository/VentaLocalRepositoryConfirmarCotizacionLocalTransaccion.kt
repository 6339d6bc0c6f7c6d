/*
 * Confirms a draft quotation inside one immediate Room transaction. It loads the quotation by sync
 * UUID, saves the client data with blank text turned into null, recalculates the totals, and then
 * sets the state to LOCAL_CONFIRMADA. A missing quotation throws and aborts the transaction. A
 * quotation that is not in BORRADOR is only logged and left unchanged.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase

/**
 * Marca una cotización BORRADOR como LOCAL_CONFIRMADA tras guardar los datos
 * del cliente y recalcular sus totales.
 */
internal suspend fun Transactor.confirmarCotizacionLocalTransaccion(
    db: TiendaAppDatabase,
    uuidSync: String,
    observacion: String?,
    nombreReferencia: String?,
    clienteId: Long?,
    clienteNombre: String?,
    fechaVencimiento: Long?,
    repository: VentaLocalRepository,
) = immediateTransaction {
    val cotDao = db.cotizacionEnCursoDao()
    // error() throws IllegalStateException, which ends the transaction without committing.
    val cotizacion = cotDao.getByUuidSync(uuidSync)
        ?: error("Cotización no encontrada en la base local: uuid=$uuidSync")

    // Confirming twice does nothing: the second call sees LOCAL_CONFIRMADA and returns here.
    if (cotizacion.estado != "BORRADOR") {
        VentaLocalRepository.log.warning(
            "confirmarCotizacionLocal() ignorada: estado=${cotizacion.estado} (esperado BORRADOR)",
        )
        return@immediateTransaction
    }

    // A blank value such as "  " is stored as null.
    val obs = observacion?.takeIf { it.isNotBlank() }
    val ref = nombreReferencia?.takeIf { it.isNotBlank() }
    db.cotizacionEnCursoDao().actualizar(
        cotizacion.copy(
            clienteId = clienteId,
            clienteNombreSnapshot = clienteNombre,
            nombreReferencia = ref,
            fechaVencimiento = fechaVencimiento,
            observacion = obs,
            fechaActualizacion = System.currentTimeMillis(),
        ),
    )
    repository.recalcularTotalesCotizacion(db, cotizacion.idLocal)

    val ahora = System.currentTimeMillis()
    db.cotizacionEnCursoDao().cambiarEstado(
        cotizacion.idLocal,
        "LOCAL_CONFIRMADA",
        ahora,
    )
}
