/*
 * Deletes presentations by id, then passes the product ids to eliminarProductosFisicos, turning
 * null lists into empty ones. It opens no transaction itself and relies on a caller such as
 * eliminarFisicosEnConexion to provide one.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.PresentacionSyncDao

/**
 * Aplica la limpieza física completa dentro de una transacción Room suspendida.
 */
internal suspend fun ProductoSyncRepositoryImpl.eliminarFisicosTransaccion(
    presentacionesEliminadasIds: List<Long>?,
    presentacionDao: PresentacionSyncDao,
    db: TiendaAppDatabase,
    productosEliminadosIds: List<Long>?,
) {
    val idsAEliminar = presentacionesEliminadasIds ?: emptyList()
    // A null or empty list skips the DAO call, so no delete with an empty id set is sent.
    if (idsAEliminar.isNotEmpty()) {
        presentacionDao.deleteByIds(idsAEliminar)
    }
    // This runs after the presentation delete. Unlike the step above, an empty product list is
    // still passed on rather than skipped.
    eliminarProductosFisicos(db, productosEliminadosIds ?: emptyList())
}
