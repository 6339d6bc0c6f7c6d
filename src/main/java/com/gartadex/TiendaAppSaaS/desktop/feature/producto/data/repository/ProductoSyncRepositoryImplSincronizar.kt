/*
 * Empties the local barcode, presentation and product tables and resets the sync state, all in one
 * immediate Room transaction.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository

import androidx.room.immediateTransaction
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.CodigoBarraSecundarioDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.PresentacionSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.SyncEstadoDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.SyncEstadoEntity

internal suspend fun sincronizarConexion(
    conexion: androidx.room.Transactor,
    codigoBarraDao: CodigoBarraSecundarioDao,
    presentacionDao: PresentacionSyncDao,
    productoDao: ProductoSyncDao,
    syncEstadoDao: SyncEstadoDao
) {
    // The write lock is taken when the transaction starts, and if any step throws, every delete
    // and the upsert roll back together.
    conexion.immediateTransaction {
        // Barcodes and presentations are cleared before products, which keeps the order valid if
        // those rows reference products.
        codigoBarraDao.deleteAll()
        presentacionDao.deleteAll()
        productoDao.deleteAll()
        // The upserted row stores a null productosSyncTime, so no product sync time remains
        // recorded.
        syncEstadoDao.upsert(SyncEstadoEntity(productosSyncTime = null))
    }
}
