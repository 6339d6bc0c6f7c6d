/*
 * Defines the suspend contract that the provider module binds to ProveedorRepositoryImpl. Listing
 * and export share one ProveedorFiltroConsulta, so the same filters drive both the screen and the
 * exported file. Providers are addressed by a Long id, and contacts by that id plus a contactoId.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.domain

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.ActualizarContactoProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.ActualizarProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearContactoProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse

interface ProveedorRepository {

    /**
     * The filter applies together with pagina and tamano, and the result is a PageResponse of
     * summaries rather than full details.
     */
    suspend fun listarPaginado(
        filtro: ProveedorFiltroConsulta,
        pagina: Int,
        tamano: Int
    ): PageResponse<ProveedorResumenResponse>

    /**
     * The result is the raw exported file as bytes, in the format requested by the caller's
     * formato string.
     */
    suspend fun exportar(formato: String, filtro: ProveedorFiltroConsulta): ByteArray

    suspend fun obtenerSelector(): List<ProveedorSelectorResponse>

    suspend fun obtenerPorId(id: Long): ProveedorDetalleResponse

    /**
     * The caller supplies the idempotency key, which lets a retried creation send the same value
     * again.
     */
    suspend fun crearProveedor(idempotencyKey: String, request: CrearProveedorRequest): ProveedorResumenResponse

    suspend fun actualizarProveedor(id: Long, request: ActualizarProveedorRequest)

    /**
     * This removal requires a razon, while eliminarProveedorFisico below takes only the id.
     */
    suspend fun eliminarProveedor(id: Long, razon: String)

    suspend fun eliminarProveedorFisico(id: Long)

    /**
     * The image is sent as raw bytes, and the String the implementation gets back is returned.
     */
    suspend fun subirImagen(id: Long, imagen: ByteArray): String

    /**
     * Creating a contact also takes a caller-supplied idempotency key, like crearProveedor does.
     */
    suspend fun crearContacto(
        idempotencyKey: String,
        id: Long,
        request: CrearContactoProveedorRequest
    ): ContactoProveedorResponse

    suspend fun actualizarContacto(
        id: Long,
        contactoId: Long,
        request: ActualizarContactoProveedorRequest
    )

    suspend fun eliminarContacto(id: Long, contactoId: Long)
}
