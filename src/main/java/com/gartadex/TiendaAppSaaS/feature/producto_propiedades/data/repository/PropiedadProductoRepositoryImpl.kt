/*
 * Implements the repository for product properties and their options as a thin layer over
 * PropiedadProductoApiService. Every method is a single expression that hands SafeApiCall a lambda
 * calling one API function, plus a label string that differs for each operation. The class holds
 * no state beyond the injected service, so calls need no particular order, and results come back
 * as the API response types. Option methods take plain arguments and build the request bodies
 * here, while property create and update receive a ready PropiedadProductoRequest.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.api.PropiedadProductoApiService
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.ActualizarOpcionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.CrearOpcionLoteRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.CrearOpcionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.PropiedadProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.ProductoUsandoPropiedadResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain.PropiedadProductoRepository

/**
 * Implementación del catálogo de propiedades y sus opciones.
 *
 * Todas las llamadas a la API pasan por
 * [com.gartadex.TiendaAppSaaS.core.network.SafeApiCall]: las lecturas usan
 * `executeGet` y las escrituras usan `execute`.
 */
class PropiedadProductoRepositoryImpl(
    private val api: PropiedadProductoApiService
) : PropiedadProductoRepository {

    /**
     * listarActivas and listarTodas call separate service functions, so any filtering by active
     * state happens in the API, not here.
     */
    override suspend fun listarActivas(): List<PropiedadProductoResponse> =
        SafeApiCall.executeGet("listarPropiedadesActivas") { api.listarActivas() }

    override suspend fun listarTodas(): List<PropiedadProductoResponse> =
        SafeApiCall.executeGet("listarPropiedadesTodas") { api.listarTodas() }

    /**
     * The id is forwarded unchanged, with no local check.
     */
    override suspend fun obtenerPorId(id: Long): PropiedadProductoResponse =
        SafeApiCall.executeGet("obtenerPropiedadPorId") { api.obtenerPorId(id) }

    override suspend fun crear(request: PropiedadProductoRequest): PropiedadProductoResponse =
        SafeApiCall.execute("crearPropiedad") { api.crear(request) }

    /**
     * The id goes as its own argument beside the request body rather than inside it.
     */
    override suspend fun actualizar(id: Long, request: PropiedadProductoRequest): PropiedadProductoResponse =
        SafeApiCall.execute("actualizarPropiedad") { api.actualizar(id, request) }

    override suspend fun eliminar(id: Long): Unit =
        SafeApiCall.execute("eliminarPropiedad") { api.eliminar(id) }

    override suspend fun reactivar(id: Long): Unit =
        SafeApiCall.execute("reactivarPropiedad") { api.reactivar(id) }

    /**
     * This calls api.eliminarFisico, a different service function from the one eliminar uses, and
     * its label string does not match the method name.
     */
    override suspend fun eliminarFisicamente(id: Long): Unit =
        SafeApiCall.execute("eliminarFisicoPropiedad") { api.eliminarFisico(id) }

    /**
     * This is a read through executeGet, although the service function it calls is named
     * productosUsando.
     */
    override suspend fun listarProductosUsandoPropiedad(id: Long): List<ProductoUsandoPropiedadResponse> =
        SafeApiCall.executeGet("listarProductosUsandoPropiedad") { api.productosUsando(id) }

    override suspend fun listarOpciones(propiedadId: Long): List<PropiedadOpcionResponse> =
        SafeApiCall.executeGet("listarOpcionesPropiedad") { api.listarOpciones(propiedadId) }

    override suspend fun crearOpcion(propiedadId: Long, valor: String, orden: Int?): PropiedadOpcionResponse =
        SafeApiCall.execute("crearOpcionPropiedad") {
            // orden may be null and is put into CrearOpcionRequest as is, so no default order is
            // chosen here.
            api.crearOpcion(propiedadId, CrearOpcionRequest(valor, orden))
        }

    override suspend fun crearOpcionesLote(propiedadId: Long, valores: List<String>): List<PropiedadOpcionResponse> =
        SafeApiCall.execute("crearOpcionesLotePropiedad") {
            // The whole list goes in one request, so several values cost a single API call, and an
            // empty list or one with repeated values is forwarded without checks.
            api.crearOpcionesLote(propiedadId, CrearOpcionLoteRequest(valores))
        }

    override suspend fun actualizarOpcion(
        propiedadId: Long,
        opcionId: Long,
        valor: String,
        orden: Int?,
        colorRgba: String?
    ): PropiedadOpcionResponse =
        SafeApiCall.execute("actualizarOpcionPropiedad") {
            // Unlike creation, the update also carries colorRgba, and both nullable fields pass
            // through unchanged. The option is addressed by both propiedadId and opcionId.
            api.actualizarOpcion(
                propiedadId,
                opcionId,
                ActualizarOpcionRequest(valor, orden, colorRgba)
            )
        }

    override suspend fun eliminarOpcion(propiedadId: Long, opcionId: Long): Unit =
        SafeApiCall.execute("eliminarOpcionPropiedad") { api.eliminarOpcion(propiedadId, opcionId) }

    override suspend fun reactivarOpcion(propiedadId: Long, opcionId: Long): Unit =
        SafeApiCall.execute("reactivarOpcionPropiedad") { api.reactivarOpcion(propiedadId, opcionId) }

    override suspend fun reordenarOpciones(propiedadId: Long, idsOrdenados: List<Long>): Unit =
        SafeApiCall.execute("reordenarOpcionesPropiedad") {
            // idsOrdenados goes to the service as a raw list, not wrapped in a request class, so
            // its order and contents reach the API exactly as given.
            api.reordenarOpciones(propiedadId, idsOrdenados)
        }
}
