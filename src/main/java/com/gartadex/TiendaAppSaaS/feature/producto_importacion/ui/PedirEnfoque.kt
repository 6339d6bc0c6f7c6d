package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.ui.focus.FocusRequester

/** Mueve el foco a `enfoque`. */
internal fun pedirEnfoque(enfoque: FocusRequester) {
    // Throws if enfoque is not attached to a focus modifier.
    enfoque.requestFocus()
}
