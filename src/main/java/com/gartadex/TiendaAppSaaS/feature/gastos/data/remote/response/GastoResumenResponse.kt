/*
 * Holds one summarized expense decoded from a remote response with kotlinx.serialization,
 * including a typed expense kind read from its raw string.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.gastos.model.TipoGasto
import kotlinx.serialization.Serializable

/**
 * Every field except id has a default, so decoding still works when the payload leaves them out;
 * montoTotal is read through DecimalSerializer.
 */
@Serializable
data class GastoResumenResponse(
    val id: Long,
    val numeroInterno: Long = 0,
    val codigo: String = "",
    val categoriaNombre: String = "",
    val cuentaContableNombre: String = "",
    val descripcion: String = "",
    val proveedorDescripcion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val montoTotal: Decimal = Decimal.ZERO,
    val tipoGasto: String? = null,
    val aperturaCajaId: Long? = null,
    val fechaGasto: String = "",
    val fechaRegistro: String = "",
    val estado: String = "",
    val nombreRegistradoPor: String = "",
) {
    /**
     * Recomputed on each access by passing the raw, possibly null, tipoGasto to TipoGasto.from.
     */
    val tipo: TipoGasto get() = TipoGasto.from(tipoGasto)
}
