/*
 * Declares the suspend data calls for quotes: creating one, reading its detail, listing a filtered
 * page, exporting the same filters to bytes, changing its state and turning it into a sale.
 * DespacharCotizacion chains two of them, first changing the state to ACEPTADA when needed, then
 * converting.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CambiarEstadoCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionLigeroResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaLigeroResponse

interface CotizacionRepository {
    suspend fun crear(request: CrearCotizacionRequest): CotizacionLigeroResponse

    suspend fun obtenerPorId(id: Long): CotizacionDetalleResponse

    /**
     * With no arguments it asks for the first page, page 0, of 20 rows, with no filters or
     * ordering.
     */
    suspend fun listarPaginado(
        estado: String? = null, clienteId: Long? = null, page: Int = 0, size: Int = 20,
        desde: String? = null, hasta: String? = null, orden: String? = null, direccion: String? = null
    ): PageResponse<CotizacionResumenResponse>

    /** Exporta la lista en el [formato] indicado con los mismos filtros; devuelve los bytes. */
    suspend fun exportar(
        formato: String, estado: String? = null, clienteId: Long? = null,
        desde: String? = null, hasta: String? = null
    ): ByteArray

    /**
     * DespacharCotizacion calls this with ACEPTADA whenever the current state is anything else,
     * before convertirAVenta.
     */
    suspend fun cambiarEstado(id: Long, request: CambiarEstadoCotizacionRequest)

    /**
     * The shown caller always passes BODEGA_OPERATIVA as bodegaId.
     */
    suspend fun convertirAVenta(id: Long, bodegaId: Long): VentaLigeroResponse
}
