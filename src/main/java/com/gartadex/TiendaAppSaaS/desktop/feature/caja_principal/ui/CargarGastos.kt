/*
 * Loads the expenses of one cash shift, identified by aperturaId, through two sequential
 * repository queries: money expenses go to gastos and in-kind ones to consumosInternos. Both lists
 * are written in one state update, so if either query fails neither list changes and only the
 * error flag is set.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/** Gastos del turno (aperturaId), en dinero y en especie. */
internal suspend fun CajaResumenViewModel.cargarGastos(
    repo: GastoRepository,
    aperturaId: Long,
) {
    try {
        val consultaDinero =
            GastoFiltroConsulta(
                tipoGasto = "DINERO",
                aperturaCajaId = aperturaId,
            )
        val dinero = repo.listarPaginado(consultaDinero, 0, 50).content
        val consultaEspecie =
            GastoFiltroConsulta(
                tipoGasto = "ESPECIE",
                aperturaCajaId = aperturaId,
            )
        // Each query reads only page 0 with up to 50 rows.
        val especie = repo.listarPaginado(consultaEspecie, 0, 50).content
        _uiState.update { it.copy(gastos = dinero, consumosInternos = especie, isLoadingGastos = false) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        CajaResumenViewModel.log.warning("Gastos del turno $aperturaId: ${e.message}")
        _uiState.update { it.copy(isLoadingGastos = false, errorGastos = true) }
    }
}
