/*
 * Key event handler that never consumes a key: every event returns false.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.ui.input.key.KeyEvent

private object BusquedaProductoFieldKeyHandler : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean = false
}
