package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VentaDetalleViewModel @Inject constructor(
    private val repository: VentaRemoteRepository
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    // Se carga solo cuando el usuario abre el diálogo de reasignación.
    private var posListaReasignar: List<ClienteAutoCompletarResponse> = emptyList()

    fun confirmarIncobrable() {
        val incobrable = _uiState.value.incobrable ?: return
        // Ignores repeated taps while a request is already in flight.
        if (incobrable.isSubmitting) return
        val ventaId = _uiState.value.ventaId ?: return
        _uiState.update { it.copy(incobrable = incobrable.copy(isSubmitting = true, error = null)) }
        ejecutarAccion(
            "marcarIncobrable",
            ventaId,
            { repository.marcarIncobrable(ventaId) },
            { it.copy(incobrable = null) },
            { s, mensaje -> s.copy(incobrable = s.incobrable?.copy(isSubmitting = false, error = mensaje)) }
        )
    }

    // ── Reasignar venta a otro cliente ─────────────────────────────

    fun abrirDialogCambiarCliente() {
        // An empty cache triggers a load. A failed load, or one that returns no clients, leaves it
        // empty, so the next opening tries again.
        val debeCargar = posListaReasignar.isEmpty()
        _uiState.update {
            it.copy(cambiarCliente = CambiarClienteDialogState(isCargandoClientes = debeCargar))
        }
        if (!debeCargar) return

        viewModelScope.launch {
            val clientes = leerSinFallar { cargarClientesReasignar() }
            posListaReasignar = clientes ?: emptyList()
            _uiState.update { s ->
                val dialog = s.cambiarCliente ?: return@update s
                s.copy(cambiarCliente = dialog.copy(
                    isCargandoClientes = false,
                    error = if (clientes == null) "No se pudieron cargar los clientes" else dialog.error
                ))
            }
        }
    }

    fun cerrarDialogCambiarCliente() {
        // Closing is blocked while a reassignment is being submitted.
        if (_uiState.value.cambiarCliente?.isSubmitting == true) return
        _uiState.update { it.copy(cambiarCliente = null) }
    }

    fun updateBusquedaClienteReasignar(texto: String) {
        // Every word must match some field. For example, "  Ana   lopez " becomes ["ana",
        // "lopez"]. Blank input gives no suggestions.
        val queries = texto.trim().lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }
        val resultados = if (queries.isEmpty()) {
            emptyList()
        } else {
            // Cada palabra buscada debe aparecer en alguno de los campos del cliente.
            posListaReasignar
                .filter { c ->
                    queries.all { q ->
                        c.nombreCompleto.lowercase().contains(q) ||
                            c.nombreNegocio?.lowercase()?.contains(q) == true ||
                            c.nit?.lowercase()?.contains(q) == true ||
                            c.telefono?.contains(q) == true ||
                            c.nombreSegmentoUbicacion?.lowercase()?.contains(q) == true
                    }
                }
                .take(30)
                .map { ClienteSugerenciaUiModel(it.id, it.nombreCompleto, it.nombreNegocio, it.nit, it.telefono) }
        }
        // Any edit to the text drops the chosen client, so one must be picked again from the
        // suggestions.
        _uiState.update { it.copy(cambiarCliente = it.cambiarCliente?.copy(
            busquedaCliente = texto, sugerenciasCliente = resultados, clienteSeleccionado = null
        )) }
    }

    fun seleccionarClienteReasignar(sugerencia: ClienteSugerenciaUiModel) {
        // Shows the chosen name in the search box and hides the suggestion list.
        _uiState.update { it.copy(cambiarCliente = it.cambiarCliente?.copy(
            busquedaCliente = sugerencia.nombreCompleto,
            sugerenciasCliente = emptyList(),
            clienteSeleccionado = sugerencia,
            errorValidacion = null
        )) }
    }

    /**
     * The reason is cut to 300 characters, not rejected.
     */
    fun updateMotivoReasignarCliente(motivo: String) {
        _uiState.update { it.copy(cambiarCliente = it.cambiarCliente?.copy(
            motivo = motivo.take(300),
            errorValidacion = null
        )) }
    }

}
