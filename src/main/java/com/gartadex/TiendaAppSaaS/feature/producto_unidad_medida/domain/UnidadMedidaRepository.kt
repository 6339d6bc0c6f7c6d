/*
 * Declares the suspend operations for units of measure: full and combo listings, lookup by id,
 * creation with an idempotency key, update, reactivation and a single deletion.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.ActualizarUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaResponse

interface UnidadMedidaRepository {

    // ── Consultas ─────────────────────────────────────────────────────────────
    suspend fun listarTodas(): List<UnidadMedidaResponse>
    /**
     * Returns the lighter combo type, separate from the full rows of listarTodas.
     */
    suspend fun listarParaCombo(): List<UnidadMedidaComboResponse>
    suspend fun obtenerPorId(id: Long): UnidadMedidaResponse

    // ── CRUD ──────────────────────────────────────────────────────────────────
    suspend fun crear(idempotencyKey: String, request: CrearUnidadMedidaRequest)
    suspend fun actualizar(id: Long, request: ActualizarUnidadMedidaRequest)
    suspend fun reactivar(id: Long)
    /**
     * The only deletion here, unlike the department and brand repositories, which each declare
     * two.
     */
    suspend fun eliminar(id: Long)
}
