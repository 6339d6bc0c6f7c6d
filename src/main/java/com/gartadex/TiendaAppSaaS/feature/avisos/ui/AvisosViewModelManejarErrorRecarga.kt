/*
 * Handles a failed reload by clearing both loading flags and choosing where the failure is
 * reported.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException

import kotlinx.coroutines.flow.update

private fun AvisosViewModel.manejarErrorRecarga(e: BackendException, manual: Boolean) {
    // If notices are already shown, the full-screen error stays null, so the old list remains
    // visible.
    val conLista = _uiState.value.avisos.isNotEmpty()
    _uiState.update {
        it.copy(
            cargando = false,
            recargando = false,
            error = if (conLista) null else mensaje(e, "No se pudieron cargar las notas"),
        )
    }
    // Only a manual reload also shows a failure notice, with its own fallback text.
    if (manual) mostrarAviso(exito = false, texto = mensaje(e, "No se pudieron actualizar las notas"))
}
