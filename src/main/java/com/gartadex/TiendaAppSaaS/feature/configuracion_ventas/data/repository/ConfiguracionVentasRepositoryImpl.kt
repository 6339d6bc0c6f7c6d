/*
 * Implements ConfiguracionVentasRepository. Each call goes through SafeApiCall to
 * ConfiguracionVentasApiService, and the raw response is then converted with toConfiguracion, so
 * callers receive the domain ConfiguracionVentas and never the wire type.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.api.ConfiguracionVentasApiService
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.request.ActualizarConfiguracionVentasRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.toConfiguracion

class ConfiguracionVentasRepositoryImpl(
    private val api: ConfiguracionVentasApiService
) : ConfiguracionVentasRepository {

    /**
     * toConfiguracion runs only on a value that SafeApiCall has returned. Reads use executeGet and
     * updates use execute.
     */
    override suspend fun obtener(): ConfiguracionVentas =
        SafeApiCall.executeGet("ConfiguracionVentas.obtener") { api.obtener() }.toConfiguracion()

    /**
     * The update returns the converted reply, so callers get the saved settings without another
     * read.
     */
    override suspend fun actualizar(request: ActualizarConfiguracionVentasRequest): ConfiguracionVentas =
        SafeApiCall.execute("ConfiguracionVentas.actualizar") { api.actualizar(request) }.toConfiguracion()
}
