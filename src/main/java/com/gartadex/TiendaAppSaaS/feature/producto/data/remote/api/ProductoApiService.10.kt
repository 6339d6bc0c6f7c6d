package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api

import androidx.compose.runtime.internal.StabilityInferred
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ActualizarValoresPropiedadRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PropiedadFinalResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ValorPropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Llamadas que cargan el selector de proveedores, las propiedades finales de una
// categoría y que reemplazan los valores de propiedad de un producto.
@StabilityInferred(parameters = 0)
class ProductoApiService(
    private val client: HttpClient,
) {

    /**
     * body() throws if the reply cannot be read as this list type.
     */
    suspend fun listarProveedoresSelector(): List<ProveedorSelectorResponse> =
        client.get("proveedores/selector").body()

    suspend fun listarPropiedadesFinales(categoriaId: Long): List<PropiedadFinalResponse> =
        client.get("categorias-producto/$categoriaId/propiedades/finales").body()

    /**
     * Uses PUT on the product's whole values path and returns the resulting list, so callers
     * should treat the reply as the new state.
     */
    suspend fun reemplazarValoresPropiedad(
        productoId: Long,
        request: ActualizarValoresPropiedadRequest,
    ): List<ValorPropiedadProductoResponse> =
        client.put("productos/$productoId/valores-propiedad") {
            // Ktor's content negotiation picks the body serializer from this content type, so
            // without it setBody cannot send the request as JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
