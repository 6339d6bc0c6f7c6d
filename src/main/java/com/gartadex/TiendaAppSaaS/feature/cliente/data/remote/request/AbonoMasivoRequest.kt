/*
 * Holds the fields of AbonoMasivoRequest for kotlinx.serialization; only tipoPago and monto have
 * no default and must be given.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import kotlinx.serialization.Serializable

/**
 * Both Decimal fields, monto and montoRecibido, are encoded through DecimalSerializer;
 * aperturaCajaId, montoRecibido, referencia and fuenteDineroId default to null when the caller
 * omits them.
 */
@Serializable
data class AbonoMasivoRequest(
    val aperturaCajaId: Long? = null,
    val tipoPago: TipoPagoVenta,
    @Serializable(with = DecimalSerializer::class) val monto: Decimal,
    @Serializable(with = DecimalSerializer::class) val montoRecibido: Decimal? = null,
    val referencia: String? = null,
    val fuenteDineroId: Long? = null,
)
