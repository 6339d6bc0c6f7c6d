package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@StabilityInferred(parameters = 0)
class PagoViewModel(
    private val clienteRepository:          ClienteRepository?,
    private val configuracionVentasRepository: ConfiguracionVentasRepository?,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PagoUiState())

    /**
     * Holds the last list that loaded successfully; a failed load leaves the previous one in
     * place.
     */
    private var posLista: List<ClienteAutoCompletarResponse> = emptyList()

    // Falls back to the default configuration when there is no repository, no result or an error.
    internal suspend fun obtenerConfiguracion(): ConfiguracionVentas =
        try { configuracionVentasRepository?.obtener() ?: ConfiguracionVentas() } catch (e: CancellationException) { throw e } catch (_: Exception) { ConfiguracionVentas() }

    /**
     * Does nothing when there is no client repository. The loading flag is cleared on both success
     * and failure, and cancellation is rethrown rather than reported as a list error.
     */
    private suspend fun cargarPosLista() {
        val repo = clienteRepository ?: return
        _uiState.update { it.copy(cargandolista = true) }
        try {
            posLista = repo.cargarPosLista()
            _uiState.update { it.copy(cargandolista = false, errorLista = false) }
            // Read after the load finishes, so a search typed while loading is applied too.
            val busqueda = _uiState.value.clienteBusqueda
            // Re-apply a pending search against the freshly loaded list.
            if (busqueda.isNotBlank()) setBusquedaCliente(busqueda)
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            log.warning("cargarPosLista() ${e.message}")
            _uiState.update { it.copy(cargandolista = false, errorLista = true) }
        }
    }

    /**
     * Each call starts its own load in viewModelScope, so loading stops when the view model is
     * cleared.
     */
    fun refrescarLista() {
        viewModelScope.launch { cargarPosLista() }
    }

    companion object {
        private val log     = Logger.getLogger(PagoViewModel::class.java.name)
    }
}
