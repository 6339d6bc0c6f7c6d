/*
 * Writes a freshly fetched list into the UI state, clearing both loading flags and any error, then
 * passes the same list to guardarCopia and podarLeidos.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

import kotlinx.coroutines.flow.update

private fun AvisosViewModel.cargarAvisosRecibidos(avisos: List<Aviso>) {
    _uiState.update { it.copy(avisos = avisos, cargando = false, recargando = false, error = null) }
    guardarCopia(avisos)
    podarLeidos(avisos)
}
