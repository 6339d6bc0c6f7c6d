package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Both repositories are optional. Without clienteRepository the local lookup is skipped; without
 * felRepository a NIT missing locally ends in an error message.
 */
class PagoViewModel(
    private val clienteRepository: ClienteRepository? = null,
    private val felRepository: FelRepository? = null,
) : BaseViewModel() {

    internal val _uiState = MutableStateFlow(PagoUiState())

    fun buscarClientePorNit() {
        val nit = _uiState.value.clienteBusqueda.trim()
        // Blank input, or a lookup already in progress, returns without touching state.
        if (nit.isBlank() || _uiState.value.cargandoNit) return
        // Sin consulta de NIT habilitada no se busca ni se prepara el alta rapida.
        if (!_uiState.value.felConsultaNit) {
            return
        }
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    cargandoNit = true,
                    clienteBusquedaError = null,
                )
            }
            // 1) Buscar primero en el catalogo local del backend.
            val local = runCatching { clienteRepository?.buscarPorNit(nit) }.getOrNull()
            // The local lookup swallows any exception and counts it as "not found", so a backend
            // failure still falls through to the SAT query.
            if (local != null) {
                aplicarClienteResuelto(local, nit)
                return@launch
            }
            // 2) No esta en backend -> consultar SAT FEL.
            val fel = felRepository
            if (fel == null) {
                _uiState.update {
                    it.copy(
                        cargandoNit = false,
                        clienteBusquedaError = "No se pudo consultar el NIT",
                    )
                }
                return@launch
            }
            // Cancellation only clears the loading flag and is rethrown so the coroutine still
            // cancels.
            val r = try {
                fel.consultarNit(nit)
            } catch (e: CancellationException) {
                _uiState.update { it.copy(cargandoNit = false) }
                throw e
            } catch (e: BackendException) {
                _uiState.update {
                    it.copy(
                        cargandoNit = false,
                        clienteBusquedaError = e.mensaje.ifBlank { "No se pudo consultar el NIT" },
                    )
                }
                return@launch
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        cargandoNit = false,
                        clienteBusquedaError = "No se pudo consultar el NIT",
                    )
                }
                return@launch
            }
            val nombreFel = r.nombre
            // Only a hit with a non-blank name opens the quick-create form. Any previously
            // selected client is cleared so the new one replaces it.
            if (r.encontrado && !nombreFel.isNullOrBlank()) {
                _uiState.update {
                    it.copy(
                        clienteSeleccionadoId = null,
                        clienteSeleccionadoNombre = "",
                        // Quick-create editable: prellena el nombre con lo que devolvio
                        // el SAT pero el usuario puede editarlo antes del pago.
                        clienteNuevoNombre = nombreFel,
                        clienteNuevoTelefonoNit = r.nit.ifBlank { nit },
                        clienteNuevoTelefono = "",
                        clienteNuevoCorreo = "",
                        clienteNuevoDireccion = "",
                        clienteBusquedaMostrarForm = true,
                        clienteNuevoDesdeFel = true,
                        clienteSeleccionadoEncontrado = false,
                        sugerenciasCliente = emptyList(),
                        clienteInfo = null,
                        cargandoNit = false,
                        clienteBusquedaError = null,
                    )
                }
                return@launch
            }
            // SAT respondio mensaje logico (NIT no encontrado)
            val mensaje = r.mensaje ?: "NIT no encontrado"
            // This covers both "not found" and a hit without a name.
            _uiState.update {
                it.copy(
                    cargandoNit = false,
                    clienteBusquedaError = mensaje,
                )
            }
        }
    }

}
