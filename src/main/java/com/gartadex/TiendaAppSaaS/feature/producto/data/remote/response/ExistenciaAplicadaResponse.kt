package com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Resultado crudo que entrega el backend por producto al aplicar una
 * existencia.
 */
@Serializable
data class ExistenciaAplicadaResponse(
    val productoId: Long = 0L,
    @Serializable(with = DecimalSerializer::class)
    val existenciaAnterior: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val existenciaNueva: Decimal? = null,
    val movimiento: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val cantidadMovida: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val costoReferencia: Decimal? = null,
    val controlaStockActivado: Boolean = false,
) {
    /** True cuando el backend reportó que la existencia no cambió (sin ajuste). */
    val sinCambio: Boolean get() = movimiento == "SIN_CAMBIO"
}
