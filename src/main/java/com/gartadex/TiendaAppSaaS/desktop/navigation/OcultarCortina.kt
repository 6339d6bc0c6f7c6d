package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.core.navigation.Screen

/** En Inicio, si la columna de alertas cabe, se cierra la cortina de alertas. */
internal suspend fun ocultarCortina(
    rutaActual: String,
    columnaAlertasCabe: MutableState<Boolean>,
    cortinaAlertas: MutableState<Boolean>,
) {
    // Both are required: off Inicio, or when the column does not fit, the curtain keeps its state.
    if (columnaAlertasCabe.value && rutaActual == Screen.Inicio.route) {
        cortinaAlertas.value = false
    }
}
