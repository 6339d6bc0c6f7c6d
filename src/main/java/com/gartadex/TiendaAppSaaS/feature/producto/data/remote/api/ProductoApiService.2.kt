package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ValorPropiedadProductoResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.encodeURLPathPart

// Remote calls that fetch product data (catalog lookup by barcode, product
// detail by id, and the property values of a product) through the HTTP client.
class ProductoApiService(
    private val client: HttpClient
) {

    suspend fun buscarCatalogoPorCodigoBarras(
        codigo: String
    ): ProductoListadoUiResponse {
        // The barcode is encoded as one path segment, so characters such as '/', '?' or '#' stay
        // part of the code instead of splitting the route or starting a query.
        val codigoSeguro = codigo.encodeURLPathPart()
        return client.get("productos/catalogo/buscar-por-barras/$codigoSeguro")
            .body()
    }

    suspend fun obtenerPorId(
        id: Long
    ): ProductoDetailCompleteFull {
        // A Long prints only digits and an optional minus sign, so it needs no encoding.
        return client.get("productos/$id").body()
    }

    suspend fun listarValoresPropiedad(
        productoId: Long
    ): List<ValorPropiedadProductoResponse> {
        return client.get("productos/$productoId/valores-propiedad").body()
    }
}
