/*
 * Being a stateless object, one handler instance serves every pointerInput use, and its empty
 * onTap still lets detectTapGestures consume each tap.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows taps on the blocking overlay.
internal object HorarioBloqueoOverlayTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = {})
    }
}
