/*
 * Reads the session state's current value and clears TemaEmpresa only when autenticada is false;
 * otherwise nothing happens.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import androidx.compose.runtime.State
import com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa
import com.gartadex.TiendaAppSaaS.feature.auth.ui.AuthSessionUiState

internal fun clearThemeIfUnauthenticated(sessionState: State<AuthSessionUiState>) {
    if (!sessionState.value.autenticada) TemaEmpresa.limpiar()
}
