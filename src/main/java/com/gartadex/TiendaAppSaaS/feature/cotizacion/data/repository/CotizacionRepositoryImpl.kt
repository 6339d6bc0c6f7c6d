/*
 * Serves quotations by forwarding each repository call to CotizacionApiService inside a
 * SafeApiCall wrapper tagged with an operation label. Calls that create, change state or convert
 * go through execute, while detail, list and export reads go through executeGet. The only state
 * kept is the injected API service.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.api.CotizacionApiService
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CambiarEstadoCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaLigeroResponse

/**
 * Holds no cache or mutable state, so concurrent calls share only the api instance.
 */
class CotizacionRepositoryImpl(
    private val api: CotizacionApiService,
) : CotizacionRepository {

    /**
     * The response is returned exactly as SafeApiCall yields it, with no mapping to domain types.
     */
    override suspend fun crear(request: CrearCotizacionRequest): CotizacionLigeroResponse =
        SafeApiCall.execute("Cotizaciones.crear") { api.crear(request) }

    override suspend fun obtenerPorId(id: Long): CotizacionDetalleResponse =
        SafeApiCall.executeGet("Cotizaciones.detalle") { api.obtenerPorId(id) }

    override suspend fun listarPaginado(
        estado: String?,
        clienteId: Long?,
        page: Int,
        size: Int,
        desde: String?,
        hasta: String?,
        orden: String?,
        direccion: String?,
    ): PageResponse<CotizacionResumenResponse> =
        SafeApiCall.executeGet("Cotizaciones.listar") {
            // Arguments are passed positionally in the same order as received, so nullable filters
            // reach the API unchanged.
            api.listarPaginado(estado, clienteId, page, size, desde, hasta, orden, direccion)
        }

    override suspend fun exportar(
        formato: String,
        estado: String?,
        clienteId: Long?,
        desde: String?,
        hasta: String?,
    ): ByteArray =
        SafeApiCall.executeGet("Cotizaciones.exportar") {
            // The format string is forwarded without checks, and the result is returned as raw
            // bytes.
            api.exportar(formato, estado, clienteId, desde, hasta)
        }

    /**
     * A block body is used, so any value from the wrapped call is discarded and callers get Unit.
     */
    override suspend fun cambiarEstado(id: Long, request: CambiarEstadoCotizacionRequest) {
        SafeApiCall.execute("Cotizaciones.cambiarEstado") { api.cambiarEstado(id, request) }
    }

    override suspend fun convertirAVenta(id: Long, bodegaId: Long): VentaLigeroResponse =
        SafeApiCall.execute("Cotizaciones.convertir") {
            api.convertirAVenta(id, bodegaId)
        }
}
