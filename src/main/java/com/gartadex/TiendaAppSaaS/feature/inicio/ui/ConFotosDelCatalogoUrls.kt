package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

/**
 * Trae las URLs de miniatura de los productos de [faltan].
 */
private suspend fun ConFotosDelCatalogo(
    sync: ProductoSyncRepository,
    faltan: List<Long>,
): Map<Long, String> = sync.obtenerUrlsThumb(faltan)
