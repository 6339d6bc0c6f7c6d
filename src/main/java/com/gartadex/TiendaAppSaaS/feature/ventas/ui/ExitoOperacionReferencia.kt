/*
 * Binds one OverlayMessages receiver into a (String) -> UiMessage function, so each call returns
 * exitoOperacion applied to the given text.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage

/** `OverlayMessages::exitoOperacion` como referencia de función. */
private class ExitoOperacionReferencia(private val receiver: OverlayMessages) : (String) -> UiMessage {
    override fun invoke(p1: String): UiMessage = receiver.exitoOperacion(p1)
}
