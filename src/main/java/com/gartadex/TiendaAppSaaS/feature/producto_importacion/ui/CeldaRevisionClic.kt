package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Manejador de toque de una celda de revisión: cada toque llama a `onClic`. */
internal class CeldaRevisionClic(private val onClic: () -> Unit) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With no double-tap handler given, each tap reaches onClic right away, without waiting
        // for a second tap.
        detectTapGestures(onTap = { onClic() })
    }
}
