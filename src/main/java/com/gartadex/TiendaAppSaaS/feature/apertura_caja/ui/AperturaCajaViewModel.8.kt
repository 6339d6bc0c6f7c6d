package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.ResumenCierreTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AperturaCajaViewModel(
    private val fuenteRepository: FuenteDineroRepository,
    private val repository: AperturaCajaRepository,
    private val configuracionVentas: ConfiguracionVentasRepository?
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(AperturaCajaUiState())

    private var cajaPrincipalDisponible = false

    fun cargarResumenCierre() {
        // Without an opening id there is nothing to load, and the loading flag stays untouched.
        val id = _uiState.value.cierreAperturaId ?: return
        _uiState.update { it.copy(isLoadingResumenCierre = true, errorResumenCierre = null) }
        ejecutarOperacion<ResumenCierreTurnoResponse>(
            false,
            campoError = "resumenCierre",
            onSuccess = { r ->
                _uiState.update { it.copy(resumenCierre = r) }
            },
            onError = { e ->
                val msg = e.mensaje.ifBlank { "No se pudo cargar el resumen." }
                _uiState.update { it.copy(errorResumenCierre = msg) }
            },
            finalizar = {
                _uiState.update { it.copy(isLoadingResumenCierre = false) }
            }
        ) { repository.obtenerResumenCierre(id) }
    }

    private fun cargarFuentesCierre() {
        viewModelScope.launch {
            try {
                val fuentes = fuenteRepository.listarActivas()
                _uiState.update { it.copy(fuentesCierre = fuentes) }
            } catch (e: CancellationException) {
                // Rethrow cancellation so the coroutine still stops when the scope is cancelled,
                // instead of the generic catch below swallowing it.
                throw e
            } catch (e: Exception) {
                // Si falla, la lista de fuentes queda como estaba.
            }
        }
    }

    private fun cargarLogoutAlCerrar() {
        // With no sales settings repository, this step is skipped.
        val repo = configuracionVentas ?: return
        viewModelScope.launch {
            logoutAlCerrar(repo, this@AperturaCajaViewModel)
        }
    }

    fun cancelarCierre() {
        // Cancelling is ignored while a submit is in flight.
        if (_uiState.value.isSubmitting) return
        if (_uiState.value.cierreEmbebido) {
            // Cierre embebido: se conserva la pantalla actual.
            _uiState.update {
                // A close that already reached EXITO keeps that step, so cancelling does not send
                // it back to the form.
                it.copy(
                    pasoCierre                 = if (it.pasoCierre == PasoCierre.EXITO) it.pasoCierre else PasoCierre.FORM,
                    cierreDesdeCaja            = false,
                    cierreEmbebido             = false,
                    mostrarAvisoVentasSinSubir = false
                )
            }
        } else {
            _uiState.update {
                it.copy(
                    pantallaActual             = if (it.cierreDesdeCaja && cajaPrincipalDisponible)
                        MiCajaPantalla.CAJA_PRINCIPAL
                    else
                        MiCajaPantalla.ESTACIONES,
                    cierreDesdeCaja            = false,
                    mostrarAvisoVentasSinSubir = false
                )
            }
        }
    }

    /**
     * True only when the close came from the cash screen or is embedded, and the main cash screen
     * is available.
     */
    val puedeRevisarVentasEnCaja: Boolean
        get() = (_uiState.value.cierreDesdeCaja || _uiState.value.cierreEmbebido) && cajaPrincipalDisponible

    fun cerrarAvisoVentasSinSubir() {
        _uiState.update { it.copy(mostrarAvisoVentasSinSubir = false) }
    }
}
