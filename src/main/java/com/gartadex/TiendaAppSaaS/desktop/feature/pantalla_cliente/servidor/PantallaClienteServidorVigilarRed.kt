package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import kotlinx.coroutines.flow.update

/** Reanclar tras un cambio de IP: se vuelve a anunciar por mDNS y, si había
 * pareo abierto, se regenera el código. */
internal fun PantallaClienteServidor.aplicarNuevaRed(nueva: String) {
    if (motor == null) return // el servidor ya no está activo
    _estado.update { it.copy(nombre = nueva) }
    anunciar()
    // With pairing open, a fresh code is issued after re-announcing on the new address.
    if (pareoAbierto) nuevoCodigo()
}
