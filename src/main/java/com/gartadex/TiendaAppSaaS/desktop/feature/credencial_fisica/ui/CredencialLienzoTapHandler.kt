/*
 * Selects the element with the given id on each tap. The callback is read through State at tap
 * time, so a replaced callback takes effect without restarting detection.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class CredencialLienzoTapHandler(
    private val onSel: State<(String) -> Unit>,
    private val id: String,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { onSel.value(id) },
        )
    }
}
