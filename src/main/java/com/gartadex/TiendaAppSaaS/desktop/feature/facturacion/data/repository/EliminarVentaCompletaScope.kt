/*
 * Deletes a sale in progress and its child rows inside a Room transaction the caller has already
 * opened.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import androidx.room.TransactionScope

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase

internal suspend fun TransactionScope<Unit>.eliminarVentaCompletaEnTransaccion(
    db: TiendaAppDatabase,
    idLocal: Long
) {
    // Payments and details are removed before the parent sale row.
    db.ventaEnCursoPagoDao().eliminarByVentaId(idLocal)
    db.ventaEnCursoDetalleDao().eliminarByVentaId(idLocal)
    db.ventaEnCursoDao().eliminarById(idLocal)
}
