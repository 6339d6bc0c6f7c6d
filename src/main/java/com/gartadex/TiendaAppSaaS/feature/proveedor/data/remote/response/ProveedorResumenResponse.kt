package com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Resumen de un proveedor tal como llega en las respuestas remotas.
 */
@Serializable
data class ProveedorResumenResponse(
    val id: Long,
    val nombre: String = "",
    val razonSocial: String? = null,
    val nit: String? = null,
    val telefono: String? = null,
    val permiteCredito: Boolean = false,
    @Serializable(with = DecimalSerializer::class)
    val saldoPendiente: Decimal = Decimal.ZERO,
    val estado: Boolean = true,
    val urlImagen: String? = null,
    val direccion: String? = null,
    val visitaFrecuencia: String? = null,
    val diasVisita: List<Int>? = null,
)
