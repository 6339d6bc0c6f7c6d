/*
 * Holds one purchase cost record decoded with kotlinx.serialization, pairing a purchase, supplier
 * and presentation with factor, quantity and cost figures.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys missing from the payload decode without error; the four
 * Decimal fields are read through DecimalSerializer.
 */
@Serializable
data class CompraCostoResponse(
    val compraId: Long? = null,
    val fecha: String? = null,
    val proveedorId: Long? = null,
    val proveedorNombre: String? = null,
    val presentacionNombre: String? = null,
    @Serializable(with = DecimalSerializer::class) val factor: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val cantidad: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoUnitario: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val costoUnidadBase: Decimal? = null,
)
