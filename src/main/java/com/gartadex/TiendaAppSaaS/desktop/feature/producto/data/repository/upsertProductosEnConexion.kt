/*
 * Wraps upsertProductosTransaccion in an immediate Room transaction, so removing old secondary
 * barcodes, upserting products and presentations, and inserting new barcodes happen as one unit.
 * Every argument is forwarded by name without change. If any DAO call throws, the whole
 * transaction is rolled back and the previous snapshot stays in place.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.CodigoBarraSecundarioDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.PresentacionSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.CodigoBarraSecundarioEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.PresentacionSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoSyncEntity

/**
 * Ejecuta el reemplazo atómico del snapshot de productos y códigos dentro de una
 * transacción inmediata de Room.
 */
internal suspend fun Transactor.upsertProductosEnConexion(
    presentacionIds: List<Long>,
    codigoBarraDao: CodigoBarraSecundarioDao,
    productoDao: ProductoSyncDao,
    productoEntities: List<ProductoSyncEntity>,
    presentacionDao: PresentacionSyncDao,
    presentacionEntities: List<PresentacionSyncEntity>,
    codigoBarraEntities: List<CodigoBarraSecundarioEntity>,
) {
    immediateTransaction {
        // Without the surrounding transaction, a failure after the barcode delete could leave
        // presentations with no secondary codes.
        upsertProductosTransaccion(
            presentacionIds = presentacionIds,
            codigoBarraDao = codigoBarraDao,
            productoDao = productoDao,
            productoEntities = productoEntities,
            presentacionDao = presentacionDao,
            presentacionEntities = presentacionEntities,
            codigoBarraEntities = codigoBarraEntities,
        )
    }
}
