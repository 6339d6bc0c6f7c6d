/*
 * Runs the income statement export through SafeApiCall under a fixed tag and turns an empty PDF
 * body into null, so callers only get non-empty bytes or null.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.api.PanelAnaliticoApiService
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PanelAnaliticoRepository

/**
 * Implementación de [PanelAnaliticoRepository] sobre [PanelAnaliticoApiService]; un cuerpo vacío
 * se entrega como null.
 */
class PanelAnaliticoRepositoryImpl(
    private val api: PanelAnaliticoApiService
) : PanelAnaliticoRepository {

    override suspend fun exportarEstadoResultados(
        desde: String,
        hasta: String,
        compararDesde: String?,
        compararHasta: String?
    ): ByteArray? =
        SafeApiCall.execute("PanelAnalitico.estadoResultados") {
            // takeIf maps a zero-length array to null; a non-empty one passes through unchanged.
            api.estadoResultadosPdf(desde, hasta, compararDesde, compararHasta).takeIf { it.isNotEmpty() }
        }
}
