/*
 * Wraps a Ktor HttpClient to call the backend's product-property endpoints: the properties
 * themselves, the options nested under a property id, and the products that use a property. Each
 * method sends exactly one request to a relative path. Where a method returns a value, it reads
 * the response body as its declared return type through the client's content negotiation. Methods
 * that send data mark the body as JSON before setBody. The class keeps no state beyond the shared
 * client, and the code requires no particular call order.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.api

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.ActualizarOpcionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.CrearOpcionLoteRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.CrearOpcionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.PropiedadProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.ProductoUsandoPropiedadResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class PropiedadProductoApiService(private val client: HttpClient) {

    /**
     * body() takes its target type from the declared return type, so the JSON reply is read as a
     * list of responses.
     */
    suspend fun listarActivas(): List<PropiedadProductoResponse> =
        client.get("producto/propiedades/listar/activas").body()

    suspend fun listarTodas(): List<PropiedadProductoResponse> =
        client.get("producto/propiedades/listar/todas").body()

    suspend fun obtenerPorId(id: Long): PropiedadProductoResponse =
        client.get("producto/propiedades/detalle/$id").body()

    suspend fun crear(request: PropiedadProductoRequest): PropiedadProductoResponse =
        client.post("producto/propiedades/crear") {
            // Declaring JSON here lets the client's content negotiation pick a converter to encode
            // the request object.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun actualizar(id: Long, request: PropiedadProductoRequest): PropiedadProductoResponse =
        client.put("producto/propiedades/actualizar/$id") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * The reply is not read, so nothing the server returns reaches the caller.
     */
    suspend fun eliminar(id: Long) {
        client.delete("producto/propiedades/eliminar/$id")
    }

    /**
     * This is a POST with no body; only the id in the path identifies the property.
     */
    suspend fun reactivar(id: Long) {
        client.post("producto/propiedades/reactivar/$id")
    }

    /**
     * This targets a different path from eliminar, so callers choose which kind of delete the
     * server performs by choosing the method.
     */
    suspend fun eliminarFisico(id: Long) {
        client.delete("producto/propiedades/eliminar-fisico/$id")
    }

    suspend fun productosUsando(id: Long): List<ProductoUsandoPropiedadResponse> =
        client.get("producto/propiedades/$id/productos-usando").body()

    /**
     * Option routes sit under the owning property's id; the update, delete and reactivate routes
     * also put the option id in the path.
     */
    suspend fun listarOpciones(propiedadId: Long): List<PropiedadOpcionResponse> =
        client.get("producto/propiedades/$propiedadId/opciones/listar").body()

    suspend fun crearOpcion(propiedadId: Long, request: CrearOpcionRequest): PropiedadOpcionResponse =
        client.post("producto/propiedades/$propiedadId/opciones/crear") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * One batch request creates several options and returns them all as a list.
     */
    suspend fun crearOpcionesLote(propiedadId: Long, request: CrearOpcionLoteRequest): List<PropiedadOpcionResponse> =
        client.post("producto/propiedades/$propiedadId/opciones/crear-lote") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun actualizarOpcion(propiedadId: Long, opcionId: Long, request: ActualizarOpcionRequest): PropiedadOpcionResponse =
        client.put("producto/propiedades/$propiedadId/opciones/actualizar/$opcionId") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun eliminarOpcion(propiedadId: Long, opcionId: Long) {
        client.delete("producto/propiedades/$propiedadId/opciones/eliminar/$opcionId")
    }

    suspend fun reactivarOpcion(propiedadId: Long, opcionId: Long) {
        client.post("producto/propiedades/$propiedadId/opciones/reactivar/$opcionId")
    }

    /**
     * The ids are sent as a bare JSON array in the given order, so listOf(7, 3, 5) becomes
     * [7,3,5]. No wrapper request type is used, and the reply is ignored.
     */
    suspend fun reordenarOpciones(propiedadId: Long, idsOrdenados: List<Long>) {
        client.put("producto/propiedades/$propiedadId/opciones/reordenar") {
            contentType(ContentType.Application.Json)
            setBody(idsOrdenados)
        }
    }
}
