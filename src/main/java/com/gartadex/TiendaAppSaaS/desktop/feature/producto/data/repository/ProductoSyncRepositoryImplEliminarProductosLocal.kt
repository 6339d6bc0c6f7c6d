/*
 * Deletes the given product ids inside a Room transaction scope by handing the same database to
 * the repository's eliminarProductosFisicos.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository

import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase

internal suspend fun androidx.room.TransactionScope<Unit>.eliminarProductosLocalTransaccion(
    repository: ProductoSyncRepositoryImpl,
    db: TiendaAppDatabase,
    ids: List<Long>
) {
    repository.eliminarProductosFisicos(db, ids)
}
