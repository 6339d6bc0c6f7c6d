/*
 * Declares the suspend operations for physical registers: list active ones, fetch one by id,
 * create and update. Creation takes an idempotency key along with its request, and neither create
 * nor update returns data.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.ActualizarCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.request.CrearCajaFisicaRequest
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse

interface CajaFisicaRepository {
    suspend fun listarActivas():List<CajaFisicaListResponse>
    suspend fun obtenerPorId(id: Long): CajaFisicaResponse
    suspend fun crearCaja(idempotencyKey: String, request: CrearCajaFisicaRequest)
    suspend fun actualizarCaja(id:Long, request:ActualizarCajaFisicaRequest)
}
