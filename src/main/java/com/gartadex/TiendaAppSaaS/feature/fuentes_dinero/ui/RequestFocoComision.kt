package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.ui.focus.FocusRequester

/**
 * Enfoca el campo de comisión; si la petición de foco falla, se ignora el error.
 */
internal fun requestFocoComision(focoComision: FocusRequester) {
    // requestFocus throws if the requester is not attached to any composable; runCatching discards
    // that failure.
    runCatching { focoComision.requestFocus() }
}
