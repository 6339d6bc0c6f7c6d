/*
 * Wraps the sale deletion in an immediate Room transaction on this Transactor.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase

/** Ejecuta la eliminación dentro de `immediateTransaction`. */
private suspend fun Transactor.eliminarVentaCompletaTransaccion(db: TiendaAppDatabase, idLocal: Long) {
    // An immediate transaction takes the write lock at its start, and the three deletes commit or
    // roll back together.
    this.immediateTransaction {
        eliminarVentaCompletaEnTransaccion(db, idLocal)
    }
}
