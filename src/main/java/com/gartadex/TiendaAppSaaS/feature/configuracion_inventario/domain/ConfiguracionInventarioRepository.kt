/*
 * Defines how the inventory configuration is read and updated, as two suspending calls that each
 * return the resulting configuration response for the caller to apply.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.domain

import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.request.ActualizarConfiguracionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.response.ConfiguracionInventarioResponse

interface ConfiguracionInventarioRepository {
    suspend fun obtener(): ConfiguracionInventarioResponse
    suspend fun actualizar(request: ActualizarConfiguracionInventarioRequest): ConfiguracionInventarioResponse
}
