/*
 * Adapts OverlayMessages to a (String) -> UiMessage function that hands each call to
 * errorOperacion on the held receiver.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage

private class ErrorOperacionReferenciaB(private val receiver: OverlayMessages) : (String) -> UiMessage {
    override fun invoke(p1: String): UiMessage = receiver.errorOperacion(p1)
}
