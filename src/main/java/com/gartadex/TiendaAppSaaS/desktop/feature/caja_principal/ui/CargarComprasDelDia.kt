/*
 * Fills the cash summary's purchase list for one day by reading one page from the purchase
 * repository, filtering it locally, and recording in _uiState whether loading ended in success, no
 * permission or error.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/** Lista las compras del día dado según su fecha de registro (o la del documento si falta). */
internal suspend fun CajaResumenViewModel.cargarComprasDelDia(
    repo: CompraRepository,
    dia: String,
) {
    try {
        val filtro = CompraFiltroConsulta()
        // Uses a default filter and reads page 0 with up to 50 rows, so the day filter below runs
        // only on those rows.
        val res = repo.listarPaginado(filtro, 0, 50)
        // Matching is by string prefix, so dia must use the same leading format as the stored
        // dates.
        val hoy = res.content.filter { (it.fechaRegistro ?: it.fechaDocumento).startsWith(dia) }
        _uiState.update { it.copy(compras = hoy, isLoadingCompras = false, sinPermisoCompras = false) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: BackendException) {
        // A 403 shows the no-permission state and leaves the current list untouched.
        if (e.statusCode == 403) {
            _uiState.update { it.copy(isLoadingCompras = false, sinPermisoCompras = true) }
        } else {
            _uiState.update { it.copy(isLoadingCompras = false, errorCompras = true) }
        }
    } catch (e: Exception) {
        CajaResumenViewModel.log.warning("Compras del día $dia: ${e.message}")
        _uiState.update { it.copy(isLoadingCompras = false, errorCompras = true) }
    }
}
