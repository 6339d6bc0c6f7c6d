/*
 * Suspend contract for money sources: creating one under an idempotency key returns its new Long
 * id, and the others update one, fetch one by id, list active or inactive sources as combo
 * entries, and switch activation on or off.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.ActualizarFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.request.CrearFuenteDineroRequest
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroResponse

interface FuenteDineroRepository {

    suspend fun crearFuente(idempotencyKey: String, request: CrearFuenteDineroRequest): Long

    suspend fun actualizarFuente(id: Long, request: ActualizarFuenteDineroRequest)

    suspend fun obtenerPorId(id: Long): FuenteDineroResponse

    suspend fun listarActivas(): List<FuenteDineroComboResponse>

    suspend fun listarInactivas(): List<FuenteDineroComboResponse>

    suspend fun activar(id: Long)

    suspend fun desactivar(id: Long)
}
