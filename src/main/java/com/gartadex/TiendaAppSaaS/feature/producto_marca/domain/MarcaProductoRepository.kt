/*
 * Declares the suspend operations for product brands: combo and full listings, lookup by id,
 * creation with an idempotency key and optional image bytes, separate updates for data and image,
 * two deletions and reactivation.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.domain

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.ActualizarMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.CrearMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaResponse

interface MarcaProductoRepository {

    // ── Consultas ─────────────────────────────────────────────────────────────
    suspend fun listarActivas(): List<MarcaComboResponse>
    suspend fun listarTodas(): List<MarcaResponse>
    suspend fun obtenerPorId(id: Long): MarcaResponse

    // ── CRUD ──────────────────────────────────────────────────────────────────
    suspend fun crearMarca(idempotencyKey: String, request: CrearMarcaRequest, imagen: ByteArray?): MarcaResponse
    /**
     * Carries no image; changing it goes through actualizarImagen, which requires non-null bytes,
     * while crearMarca accepts null and returns the created MarcaResponse.
     */
    suspend fun actualizarMarca(id: Long, request: ActualizarMarcaRequest)
    suspend fun actualizarImagen(id: Long, imagen: ByteArray)
    suspend fun eliminarMarca(id: Long)
    suspend fun eliminarMarcaFisicamente(id: Long)
    suspend fun reactivarMarca(id: Long)
}
