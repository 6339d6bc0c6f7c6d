/*
 * Backs an invoices screen with one observable state: a paged list filtered by invoice status,
 * plus an optional detail pane for a single invoice. List loads and detail loads each run in their
 * own job, and starting a new one cancels the previous one of the same kind. The public entry
 * points reset filters, page further or open and close the detail, all by going through
 * cargarListado, abrirDetalle and cerrarDetalle. Failures become user-facing Spanish messages in
 * the state instead of being thrown.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.EstadoFactura
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiPlanRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MiFacturasViewModel(
    private val repository: MiPlanRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(MiFacturasUiState())
    val uiState: StateFlow<MiFacturasUiState> = _uiState.asStateFlow()

    /**
     * Holds at most one running list load; cargarListado cancels it before starting another.
     */
    private var listadoJob: Job? = null
    private var detalleJob: Job? = null

    fun iniciarListadoInline() {
        val state = _uiState.value
        // Only the first call loads, and a load already in flight is not restarted.
        if (!state.listadoCargado && !state.cargandoListado) {
            cargarListado(reiniciar = true)
        }
    }

    fun verPendientesInline(hayVencidas: Boolean) {
        cerrarDetalle()
        val targetFilter =
            if (hayVencidas) EstadoFactura.VENCIDA else EstadoFactura.PENDIENTE
        // When the filter is unchanged, cambiarFiltro would return without loading, so the list is
        // reloaded directly.
        if (targetFilter == _uiState.value.filtro) {
            cargarListado(reiniciar = true)
        } else {
            cambiarFiltro(targetFilter)
        }
    }

    fun refrescarInline() {
        cargarListado(reiniciar = true)
        // Fetches the open invoice again so the detail matches the refreshed list.
        _uiState.value.detalleId?.let(::abrirDetalle)
    }

    fun cambiarFiltro(filtro: EstadoFactura?) {
        if (filtro == _uiState.value.filtro) return
        _uiState.update { it.copy(filtro = filtro) }
        cargarListado(reiniciar = true)
    }

    fun reintentarListado() {
        cargarListado(reiniciar = true)
    }

    fun cargarMas() {
        val state = _uiState.value
        // No next page is requested while a load is running or after the server reported the last
        // page.
        if (state.cargandoListado || state.ultimaPagina) return
        cargarListado(reiniciar = false)
    }

    private fun cargarListado(reiniciar: Boolean) {
        listadoJob?.cancel()
        listadoJob = viewModelScope.launch {
            // Filter and page are read once at launch. For example, with pagina 2 and reiniciar
            // false, page 3 is requested, and pagina changes only on success, so a failed
            // cargarMas retries the same page.
            val estadoActual = _uiState.value
            val paginaSolicitada = if (reiniciar) 0 else estadoActual.pagina + 1
            _uiState.update {
                it.copy(
                    cargandoListado = true,
                    listado = if (reiniciar) emptyList() else it.listado,
                    mensaje = null,
                )
            }

            try {
                val resultado = repository.listarFacturas(
                    estadoActual.filtro?.name,
                    paginaSolicitada,
                    TAM_PAGINA,
                )
                _uiState.update {
                    it.copy(
                        listado = if (reiniciar) resultado.items else it.listado + resultado.items,
                        pagina = paginaSolicitada,
                        ultimaPagina = resultado.ultima,
                        listadoCargado = true,
                        cargandoListado = false,
                    )
                }
            } catch (cancelled: CancellationException) {
                // Rethrown so a cancelled load is not reported as an error message.
                throw cancelled
            } catch (error: Exception) {
                _uiState.update {
                    it.copy(
                        cargandoListado = false,
                        mensaje = error.mensajeFacturas(),
                    )
                }
            }
        }
    }

    fun abrirDetalle(id: Long) {
        detalleJob?.cancel()
        _uiState.update {
            it.copy(
                detalleId = id,
                detalle = null,
                cargandoDetalle = true,
                mensajeDetalle = null,
            )
        }
        detalleJob = viewModelScope.launch {
            try {
                val factura = repository.obtenerFactura(id)
                _uiState.update {
                    // Drops the result if another invoice was opened or the detail was closed
                    // meanwhile.
                    if (it.detalleId != id) it
                    else it.copy(detalle = factura, cargandoDetalle = false)
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                _uiState.update {
                    if (it.detalleId != id) it
                    else it.copy(
                        cargandoDetalle = false,
                        mensajeDetalle = error.mensajeFacturas(),
                    )
                }
            }
        }
    }

    fun cerrarDetalle() {
        detalleJob?.cancel()
        _uiState.update {
            it.copy(
                detalleId = null,
                detalle = null,
                cargandoDetalle = false,
                mensajeDetalle = null,
            )
        }
    }

    /**
     * A 404 gets its own text. A blank backend message or a null exception message falls back to
     * the generic text.
     */
    private fun Exception.mensajeFacturas(): String = when {
        this is BackendException && statusCode == 404 -> "La factura ya no está disponible."
        this is BackendException -> mensaje.ifBlank { "No se pudieron cargar las facturas." }
        else -> message ?: "No se pudieron cargar las facturas."
    }

    companion object {
        private const val TAM_PAGINA = 20
    }
}
