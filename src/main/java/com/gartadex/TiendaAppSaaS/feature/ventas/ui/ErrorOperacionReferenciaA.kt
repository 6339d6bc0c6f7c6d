/*
 * Binds one OverlayMessages receiver into a (String) -> UiMessage function that builds an error
 * message from the text it is given.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage

/** `OverlayMessages::errorOperacion` como referencia de función. */
private class ErrorOperacionReferenciaA(private val receiver: OverlayMessages) : (String) -> UiMessage {
    override fun invoke(p1: String): UiMessage = receiver.errorOperacion(p1)
}
