package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository

/** Presentaciones del producto para inventario. */
internal suspend fun listarPresentacionesParaInventario(
    repo: PresentacionesRepository, productoId: Long,
): List<PresentacionProductoResponse> = repo.listarParaInventario(productoId)
