package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoFiltroConsulta
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class ProductoApiService(
    private val client: HttpClient
) {
    suspend fun listarImagenes(productoId: Long): List<ProductoImagenResponse> =
        client.get("productos/$productoId/imagenes").body()

    suspend fun historialCostos(productoId: Long, limite: Int): List<HistorialCostoProductoResponse> =
        client.get("inventario/productos/$productoId/historial-costos") {
            // limite is not range-checked here.
            parameter("limite", limite)
        }.body()

    /** Descarga la exportación de productos en el formato indicado, aplicando los filtros de consulta. */
    suspend fun exportar(formato: String, filtro: ProductoFiltroConsulta): ByteArray {
        // The whole export is read into memory as one ByteArray.
        return client.get("productos/exportar") {
            parameter("formato", formato)
            // A null, empty or whitespace-only q is left out entirely rather than sent as an empty
            // parameter; otherwise the trimmed text is sent.
            filtro.q?.trim()?.takeIf { it.isNotEmpty() }?.let { parameter("q", it) }
            filtros(filtro)
        }.body()
    }

}
