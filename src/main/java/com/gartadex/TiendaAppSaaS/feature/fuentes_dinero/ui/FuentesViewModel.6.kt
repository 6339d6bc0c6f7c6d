package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class FuentesViewModel(
    private val repository: FuenteDineroRepository,
    private val movimientoRepository: MovimientoFuenteRepository,
) : BaseViewModel() {

    // Raised on every full reload so that answers of older history requests are ignored.
    private var historialGeneracion = 0

    internal val _uiState = MutableStateFlow(FuentesUiState())

    private fun cargarHistorial() {
        val id = _uiState.value.selectedId ?: return
        val h = _uiState.value.historial
        // Raising the generation before the request makes every answer from earlier reloads and
        // page loads stale, so they are dropped.
        historialGeneracion++
        val ticket = historialGeneracion
        _uiState.update {
            it.copy(historial = it.historial.copy(isLoading = true, isLoadingMore = false, errorMessage = null))
        }
        // The loading flag is cleared only for the current generation, so a stale finish cannot
        // hide a newer reload's spinner.
        ejecutarOperacion(
            usarCargaGlobal = false,
            nombreOperacion = "historialFuente",
            onFinish = { if (ticket == historialGeneracion) _uiState.update { it.copy(historial = it.historial.copy(isLoading = false)) } },
            block = {
                movimientoRepository.listarPorFuente(id, h.desde, h.hasta, h.origenes.aValoresBackend(), page = 0, size = 20)
            },
            onError = { error ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // The plan-limit dialog is shown even when the answer is stale.
                    mostrarDialogError(error)
                }
                if (ticket == historialGeneracion) {
                    // A failed reload empties the list and clears cargado, which blocks paging
                    // until a reload succeeds.
                    _uiState.update {
                        it.copy(
                            historial = it.historial.copy(
                                movimientos = emptyList(),
                                totalElements = 0L,
                                isLast = true,
                                cargado = false,
                                errorMessage = error.mensaje.ifBlank { "No se pudo cargar el historial" },
                            ),
                        )
                    }
                }
            },
            onSuccess = { pagina ->
                if (ticket != historialGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        historial = it.historial.copy(
                            movimientos = pagina.content,
                            page = pagina.page,
                            totalElements = pagina.totalElements,
                            isLast = pagina.last,
                            cargado = true,
                            errorMessage = null,
                        ),
                    )
                }
            },
        )
    }

    fun reintentarHistorial() = cargarHistorial()

    fun cargarSiguientePaginaHistorial() {
        val id = _uiState.value.selectedId ?: return
        val h = _uiState.value.historial
        // Skips while a reload or another page is in flight, after the last page, and until a
        // first page has loaded.
        if (h.isLoading || h.isLoadingMore || h.isLast || !h.cargado) return
        // Does not raise the generation, so a reload started meanwhile discards this page's
        // answer.
        val ticket = historialGeneracion
        _uiState.update { it.copy(historial = it.historial.copy(isLoadingMore = true)) }
        ejecutarOperacion(
            usarCargaGlobal = false,
            nombreOperacion = "historialFuenteSiguiente",
            onFinish = { if (ticket == historialGeneracion) _uiState.update { it.copy(historial = it.historial.copy(isLoadingMore = false)) } },
            block = {
                movimientoRepository.listarPorFuente(
                    id, h.desde, h.hasta, h.origenes.aValoresBackend(), page = h.page + 1, size = 20,
                )
            },
            onError = { error ->
                if (ticket == historialGeneracion) {
                    // A failed page keeps the loaded items and cargado, so the same page can be
                    // requested again.
                    _uiState.update { it.copy(historial = it.historial.copy(errorMessage = error.mensaje)) }
                }
            },
            onSuccess = { pagina ->
                if (ticket != historialGeneracion) return@ejecutarOperacion
                _uiState.update {
                    it.copy(
                        historial = it.historial.copy(
                            movimientos = h.movimientos + pagina.content,
                            page = pagina.page,
                            totalElements = pagina.totalElements,
                            isLast = pagina.last,
                        ),
                    )
                }
            },
        )
    }

    fun abrirFiltroHistorial() {
        // The draft starts as the applied set; closing without applying discards it.
        _uiState.update {
            it.copy(
                historial = it.historial.copy(
                    filtroDialogoAbierto = true,
                    filtroDraft = it.historial.origenes,
                ),
            )
        }
    }

    fun cerrarFiltroHistorial() {
        _uiState.update { it.copy(historial = it.historial.copy(filtroDialogoAbierto = false)) }
    }

    fun toggleOrigenDraft(origen: OrigenFiltro) {
        _uiState.update { estado ->
            val draft = estado.historial.filtroDraft
            val nuevo = if (origen in draft) draft - origen else draft + origen
            estado.copy(historial = estado.historial.copy(filtroDraft = nuevo))
        }
    }

    fun aplicarFiltroHistorial() {
        // State must be updated first because cargarHistorial reads origenes from it.
        _uiState.update { it.copy(historial = it.historial.copy(filtroDialogoAbierto = false, origenes = it.historial.filtroDraft)) }
        cargarHistorial()
    }

    fun limpiarFiltroHistorialDesdeDialog() {
        _uiState.update { it.copy(historial = it.historial.copy(filtroDialogoAbierto = false, origenes = emptySet(), filtroDraft = emptySet())) }
        cargarHistorial()
    }
}
