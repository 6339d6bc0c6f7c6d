package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/**
 * Capacidades relevantes de una pantalla soportada por el cliente. Todos los
 * campos son opcionales.
 */
@Serializable
data class CapacidadesPantalla(
    val maxBytes: Int? = null,
    val maxLineas: Int? = null,
    val imagenes: Boolean? = null,
    val formatosImagen: List<String>? = null,
    val anchoImagen: Int? = null
)
