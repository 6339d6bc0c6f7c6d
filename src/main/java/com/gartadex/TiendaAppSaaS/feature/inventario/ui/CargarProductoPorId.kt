package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository

/** Carga un producto completo por id. */
internal suspend fun cargarProductoPorId(
    repo: ProductoRepository, id: Long,
): ProductoDetailCompleteFull = repo.obtenerPorId(id)
