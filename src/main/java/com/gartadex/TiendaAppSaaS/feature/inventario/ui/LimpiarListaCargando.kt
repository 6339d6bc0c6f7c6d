package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import kotlinx.coroutines.flow.update

// Fin de la carga de la lista general: quita el indicador de carga.
private fun InventarioViewModel.limpiarListaCargando(ticket: Int) {
    // Only the load holding the current ticket clears cargandoLista.
    if (ticket != listaGeneracion) return
    _uiState.update { it.copy(cargandoLista = false) }
}
