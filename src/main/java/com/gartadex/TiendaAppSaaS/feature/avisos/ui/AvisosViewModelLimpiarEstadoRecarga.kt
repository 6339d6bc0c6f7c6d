/*
 * Turns off both loading flags while leaving the notices and the error untouched.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import kotlinx.coroutines.flow.update

private fun AvisosViewModel.limpiarEstadoRecarga() {
    _uiState.update { it.copy(cargando = false, recargando = false) }
}
