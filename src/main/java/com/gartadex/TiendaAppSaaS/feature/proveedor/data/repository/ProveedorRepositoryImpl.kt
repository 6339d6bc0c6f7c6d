/*
 * Adapts the supplier API service to the domain repository contract for suppliers and their
 * contacts, wrapping each remote call in a SafeApiCall helper tagged with its own operation label.
 * Listing, export, selector and detail lookups go through executeGet, while creation, update,
 * deletion, image upload and contact changes go through execute. The class holds no state besides
 * the injected service, so its methods need no particular call order.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.api.ProveedorApiService
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.ActualizarContactoProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.ActualizarProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearContactoProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository

/**
 * Implementacion de [ProveedorRepository].
 * Cada llamada delega al ProveedorApiService via SafeApiCall.
 */
class ProveedorRepositoryImpl(
    private val api: ProveedorApiService
) : ProveedorRepository {

    /**
     * The filter and paging values reach the service unchanged, with no range check here, so
     * pagina and tamano are whatever the caller passes.
     */
    override suspend fun listarPaginado(
        filtro: ProveedorFiltroConsulta,
        pagina: Int,
        tamano: Int
    ): PageResponse<ProveedorResumenResponse> =
        SafeApiCall.executeGet("Proveedores.listar") {
            api.listarPaginado(filtro, pagina, tamano)
        }

    /**
     * formato is forwarded as an unchecked string, and the result is the raw byte content returned
     * by the service.
     */
    override suspend fun exportar(
        formato: String,
        filtro: ProveedorFiltroConsulta
    ): ByteArray =
        SafeApiCall.executeGet("Proveedores.exportar") {
            api.exportar(formato, filtro)
        }

    override suspend fun obtenerSelector(): List<ProveedorSelectorResponse> =
        SafeApiCall.executeGet("Proveedores.selector") {
            api.obtenerSelector()
        }

    override suspend fun obtenerPorId(id: Long): ProveedorDetalleResponse =
        SafeApiCall.executeGet("Proveedores.detalle") {
            api.obtenerPorId(id)
        }

    /**
     * The caller supplies the idempotency key and it is passed on untouched, so repeating a call
     * with the same key sends that same key again.
     */
    override suspend fun crearProveedor(
        idempotencyKey: String,
        request: CrearProveedorRequest
    ): ProveedorResumenResponse =
        SafeApiCall.execute("Proveedores.crear") {
            api.crearProveedor(idempotencyKey, request)
        }

    /**
     * This block-bodied function discards whatever the wrapped call yields, so callers only get
     * Unit back or whatever SafeApiCall throws.
     */
    override suspend fun actualizarProveedor(
        id: Long,
        request: ActualizarProveedorRequest
    ) {
        SafeApiCall.execute("Proveedores.actualizar") {
            api.actualizarProveedor(id, request)
        }
    }

    /**
     * Unlike eliminarProveedorFisico, this deletion sends a reason string along with the id.
     */
    override suspend fun eliminarProveedor(id: Long, razon: String) {
        SafeApiCall.execute("Proveedores.eliminar") {
            api.eliminarProveedor(id, razon)
        }
    }

    override suspend fun eliminarProveedorFisico(id: Long) {
        SafeApiCall.execute("Proveedores.eliminarFisico") {
            api.eliminarProveedorFisico(id)
        }
    }

    /**
     * Returns the String produced by the service; the image bytes are forwarded as given.
     */
    override suspend fun subirImagen(id: Long, imagen: ByteArray): String =
        SafeApiCall.execute("Proveedores.subirImagen") {
            api.subirImagen(id, imagen)
        }

    /**
     * As with crearProveedor, the idempotency key comes from the caller, and the supplier id
     * places the new contact under that supplier.
     */
    override suspend fun crearContacto(
        idempotencyKey: String,
        id: Long,
        request: CrearContactoProveedorRequest
    ): ContactoProveedorResponse =
        SafeApiCall.execute("Proveedores.crearContacto") {
            api.crearContacto(idempotencyKey, id, request)
        }

    /**
     * Both ids are forwarded, so the contact is addressed under its supplier rather than by
     * contactoId alone.
     */
    override suspend fun actualizarContacto(
        id: Long,
        contactoId: Long,
        request: ActualizarContactoProveedorRequest
    ) {
        SafeApiCall.execute("Proveedores.actualizarContacto") {
            api.actualizarContacto(id, contactoId, request)
        }
    }

    override suspend fun eliminarContacto(id: Long, contactoId: Long) {
        SafeApiCall.execute("Proveedores.eliminarContacto") {
            api.eliminarContacto(id, contactoId)
        }
    }
}
