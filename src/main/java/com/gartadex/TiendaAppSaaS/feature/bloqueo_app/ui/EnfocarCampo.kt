package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui

import androidx.compose.ui.focus.FocusRequester

/**
 * Pide el foco para el campo de texto en modo texto, o para el teclado en
 * modo PIN; un fallo al pedirlo se ignora.
 */
internal fun enfocarCampo(
    modoTexto: Boolean,
    focoCampo: FocusRequester,
    focoTeclado: FocusRequester
) {
    // requestFocus can throw when the requester is not yet attached; runCatching swallows that.
    runCatching { if (modoTexto) focoCampo.requestFocus() else focoTeclado.requestFocus() }
}
