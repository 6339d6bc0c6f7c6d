package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.feature.inicio.ui.AlertaInicio

/** Cerrar la cortina de alertas también limpia la card de detalle seleccionada. */
internal suspend fun cerrarAlertaDetalle(
    cortinaAlertas: MutableState<Boolean>,
    alertaDetalle: MutableState<AlertaInicio?>,
) {
    // Acts only once the curtain is closed; while it is open, the selected alert is kept.
    if (!cortinaAlertas.value) alertaDetalle.value = null
}
