package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Detecta los toques sin hacer nada con ellos, de modo que quedan consumidos.
 */
internal val ToqueSinAccion: PointerInputEventHandler = PointerInputEventHandler {
    // The empty onTap still consumes each tap, so other handlers do not act on it.
    detectTapGestures(onTap = { })
}
