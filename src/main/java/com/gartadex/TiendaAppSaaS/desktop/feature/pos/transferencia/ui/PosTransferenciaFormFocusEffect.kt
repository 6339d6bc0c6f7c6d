package com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.FocusRequester

/**
 * Foco inicial del formulario: cuando `listo` pasa a verdadero se pide el foco; un fallo
 * al pedirlo se ignora.
 */
@Composable
fun posTransferenciaFormFocusEffect(
    listo: Boolean,
    foco: FocusRequester,
) {
    // Keyed on `listo`, so focus is requested each time it becomes true.
    LaunchedEffect(listo) {
        // requestFocus throws if the requester isn't attached yet.
        if (listo) runCatching { foco.requestFocus() }
    }
}
