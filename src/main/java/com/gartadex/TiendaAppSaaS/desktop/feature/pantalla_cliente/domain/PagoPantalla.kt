package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys still decode.
 */
@Serializable
data class PagoPantalla(
    val recibido: Long? = null,
    val cambio: Long? = null,
    val metodos: List<MetodoPagoPantalla> = emptyList(),
    val documento: String? = null,
) {
    /** Forma con la que la arma el cobro del POS. */
    constructor(pagos: List<MetodoPagoPantalla>, montoRecibido: Long? = null, cambio: Long? = null) :
        this(recibido = montoRecibido, cambio = cambio, metodos = pagos)
}
