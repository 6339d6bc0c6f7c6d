/*
 * Opens an immediate Room transaction on the given Transactor and runs the physical deletion of
 * presentations and products inside it, so both deletes commit together or roll back together if
 * one throws.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.PresentacionSyncDao

/**
 * Ejecuta la limpieza física dentro de una transacción inmediata de Room.
 */
internal suspend fun Transactor.eliminarFisicosEnConexion(
    impl: ProductoSyncRepositoryImpl,
    presentacionesEliminadasIds: List<Long>?,
    presentacionDao: PresentacionSyncDao,
    db: TiendaAppDatabase,
    productosEliminadosIds: List<Long>?,
) {
    // Immediate mode takes the write lock when the transaction starts, before the first delete
    // runs.
    immediateTransaction {
        impl.eliminarFisicosTransaccion(
            presentacionesEliminadasIds = presentacionesEliminadasIds,
            presentacionDao = presentacionDao,
            db = db,
            productosEliminadosIds = productosEliminadosIds,
        )
    }
}
