package com.gartadex.TiendaAppSaaS.desktop.navigation

/** Cierra vía [onCerrar] salvo que el cierre esté activo. */
private fun cerrarSiNoActivo(cierreActivo: Boolean, onCerrar: () -> Unit) {
    // While a close is active, the request is ignored, not queued.
    if (!cierreActivo) onCerrar()
}
