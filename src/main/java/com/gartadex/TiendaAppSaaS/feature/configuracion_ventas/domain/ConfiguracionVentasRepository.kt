package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain

import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.request.ActualizarConfiguracionVentasRequest

/**
 * actualizar returns the resulting config, so callers should use that value instead of rebuilding
 * it from the request.
 */
interface ConfiguracionVentasRepository {
    /** Config de ventas del negocio. */
    suspend fun obtener(): ConfiguracionVentas

    /** Actualiza la config de ventas y devuelve la config resultante. */
    suspend fun actualizar(request: ActualizarConfiguracionVentasRequest): ConfiguracionVentas
}
