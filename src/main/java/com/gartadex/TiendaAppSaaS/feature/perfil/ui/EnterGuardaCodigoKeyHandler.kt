/*
 * Key-event callback that calls PerfilViewModel.guardarCodigoCredencial when Enter is pressed,
 * skipping the call while isGuardandoCodigoCredencial is set in the PerfilUiState captured at
 * construction.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilUiState

internal class EnterGuardaCodigoKeyHandler(
    private val state: PerfilUiState,
    private val viewModel: PerfilViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown is matched, so one Enter press saves once rather than again on its KeyUp.
        return if (
            event.type == KeyEventType.KeyDown &&
            event.key == Key.Enter &&
            !state.isGuardandoCodigoCredencial
        ) {
            viewModel.guardarCodigoCredencial()
            // Returning true marks the event as consumed, while false lets other handlers process
            // it.
            true
        } else {
            false
        }
    }
}
