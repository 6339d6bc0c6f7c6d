/*
 * Turns the manager's pending and dismissed flows into one UI state. Creating the view model
 * starts a conditional load, and refresh or dismiss calls go to the manager, whose flows then
 * update that state.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.FacturasPendientesManager

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FacturasPendientesViewModel(private val manager: FacturasPendientesManager) : ViewModel() {

    /**
     * The pending invoices shown become null when they equal the dismissed value, yet the second
     * field stays true once anything pending has loaded. Eagerly collects from creation, beginning
     * with the default state.
     */
    val uiState: StateFlow<FacturasPendientesUiState> = combine(
        manager.pendientes,
        manager.descartado,
    ) { pendientes, descartado ->
        FacturasPendientesUiState(
            pendientes?.takeIf { it != descartado },
            pendientes != null,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, FacturasPendientesUiState())

    init {
        viewModelScope.launch { manager.cargarSiHaceFalta() }
    }

    /** Pide al manager que vuelva a cargar las facturas pendientes. */
    fun refrescar() {
        viewModelScope.launch { manager.refrescar() }
    }

    /** Oculta el aviso mientras las pendientes sean las mismas que las descartadas. */
    fun descartar() {
        manager.descartar()
    }
}
