package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.mapper.toDomain
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.api.ProductoRendimientoApiService
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.ProductoRendimiento
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.ProductoRendimientoRepository
import kotlinx.datetime.LocalDate

class ProductoRendimientoRepositoryImpl(
    private val api: ProductoRendimientoApiService,
    private val hoy: () -> LocalDate
) : ProductoRendimientoRepository {

    /**
     * hoy() runs on every call, after the response arrives, so each mapping uses the date at that
     * moment rather than one fixed when the repository was built.
     */
    override suspend fun rendimiento(productoId: Long, rango: RangoFecha): ProductoRendimiento =
        SafeApiCall.executeGet("Productos.rendimiento") {
            api.rendimiento(productoId, rango.name)
        }.toDomain(hoy())
}
