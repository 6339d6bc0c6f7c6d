/*
 * Replaces a snapshot of products, presentations and their secondary barcodes. Old barcodes for
 * the listed presentations are deleted first, then products, presentations and new barcodes are
 * upserted in that order. It opens no transaction itself, so callers must wrap it, as
 * upsertProductosEnConexion does.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.CodigoBarraSecundarioDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.PresentacionSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao.ProductoSyncDao
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.CodigoBarraSecundarioEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.PresentacionSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoSyncEntity

/**
 * Realiza el reemplazo atómico de los códigos secundarios y el upsert de productos y
 * presentaciones. Debe ejecutarse dentro de una transacción Room.
 */
internal suspend fun upsertProductosTransaccion(
    presentacionIds: List<Long>,
    codigoBarraDao: CodigoBarraSecundarioDao,
    productoDao: ProductoSyncDao,
    productoEntities: List<ProductoSyncEntity>,
    presentacionDao: PresentacionSyncDao,
    presentacionEntities: List<PresentacionSyncEntity>,
    codigoBarraEntities: List<CodigoBarraSecundarioEntity>,
) {
    // Deleting before the upsert removes codes that are no longer in the snapshot. For example,
    // presentation 7 with old codes A and B and a new list of only A ends up with A alone.
    if (presentacionIds.isNotEmpty()) {
        codigoBarraDao.eliminarPorPresentaciones(presentacionIds)
    }
    productoDao.upsertAll(productoEntities)
    presentacionDao.upsertAll(presentacionEntities)
    // An empty barcode list skips the call, but products and presentations are upserted even when
    // their lists are empty.
    if (codigoBarraEntities.isNotEmpty()) {
        codigoBarraDao.upsertAll(codigoBarraEntities)
    }
}
