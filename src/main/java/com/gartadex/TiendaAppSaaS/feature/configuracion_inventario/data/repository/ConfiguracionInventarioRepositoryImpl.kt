/*
 * Implements ConfiguracionInventarioRepository by forwarding each call to
 * ConfiguracionInventarioApiService inside SafeApiCall, tagged with a label that names the
 * operation. The response type passes through unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.api.ConfiguracionInventarioApiService
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.request.ActualizarConfiguracionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.response.ConfiguracionInventarioResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.domain.ConfiguracionInventarioRepository

class ConfiguracionInventarioRepositoryImpl(
    private val api: ConfiguracionInventarioApiService
) : ConfiguracionInventarioRepository {

    /**
     * The read goes through SafeApiCall.executeGet and the update through execute. When adding
     * calls, keep that split so each one uses the wrapper that matches its kind.
     */
    override suspend fun obtener(): ConfiguracionInventarioResponse =
        SafeApiCall.executeGet("ConfiguracionInventario.obtener") { api.obtener() }

    /**
     * The label "ConfiguracionInventario.actualizar" names the operation inside SafeApiCall.
     */
    override suspend fun actualizar(request: ActualizarConfiguracionInventarioRequest): ConfiguracionInventarioResponse =
        SafeApiCall.execute("ConfiguracionInventario.actualizar") { api.actualizar(request) }
}
