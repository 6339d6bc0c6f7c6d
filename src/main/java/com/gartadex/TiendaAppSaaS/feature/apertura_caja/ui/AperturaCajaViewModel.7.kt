package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

class AperturaCajaViewModel(
    private val repository: AperturaCajaRepository,
    private val cajaEnVivo: CajaEnVivo? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(AperturaCajaUiState())

    /** Mientras un cierre está pendiente, escucha la caja EN VIVO. El resumen está
     *  acotado a [cierreAperturaId]: solo se recarga cuando cambia la caja de ESA
     *  sucursal. Si el flujo termina, espera y vuelve a escuchar. */
    private suspend fun escucharCajaParaCierre() {
        // Without a live stream there is nothing to listen to and the function returns at once.
        val stream = cajaEnVivo ?: return
        // Arranque silencioso: recibir la foto inicial NO recarga el resumen. Solo los
        // cambios posteriores lo actualizan.
        var conectadoAntes = false
        var recarga: Job? = null
        while (true) {
            stream.escuchar().collect { idSucursalCaja ->
                if (!conectadoAntes) {
                    conectadoAntes = true   // foto inicial: no recargar
                    return@collect
                }
                // Solo nos puede importar la caja de la sucursal del cierre en curso.
                if (_uiState.value.cierreAperturaId?.toLong() == idSucursalCaja) {
                    recarga?.cancel()
                    recarga = viewModelScope.launch { refrescarResumenCierre() }
                }
            }
            // conectadoAntes is not reset, so after reconnecting the first value received does
            // reload the summary.
            delay(3_000) // reconectar sin spamear
        }
    }

    private var recargaResumenJob: kotlinx.coroutines.Job? = null

    fun refrescarResumenCierre() {
        val id = _uiState.value.cierreAperturaId ?: return
        // Cancela una recarga previa si llegan varios cambios seguidos.
        recargaResumenJob?.cancel()
        recargaResumenJob = viewModelScope.launch {
            _uiState.update { it.copy(cargandoResumen = true) }
            try {
                val r = repository.obtenerResumenCierre(id)
                // The id is checked again after the call, so a summary for a closing that was
                // replaced or cleared in the meantime is discarded.
                if (_uiState.value.cierreAperturaId == id) {
                    _uiState.update { it.copy(resumenCierre = r, errorMessage = null) }
                }
            } catch (e: CancellationException) {
                // Rethrown so the generic catch below does not report a cancelled reload as a load
                // error.
                throw e  // cancelación de la recarga por un cambio más reciente
            } catch (e: Exception) {
                _uiState.update {
                    // An already loaded summary stays on screen; the error shows only when there
                    // is nothing to show.
                    if (it.resumenCierre == null) it.copy(errorMessage = "No se pudo cargar el resumen.") else it
                }
            } finally {
                _uiState.update { it.copy(cargandoResumen = false) }
            }
        }
    }
}
