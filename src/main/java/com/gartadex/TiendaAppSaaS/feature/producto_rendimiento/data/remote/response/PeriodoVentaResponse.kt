/*
 * Describes one sales period as decoded by kotlinx.serialization, with the period bounds and
 * current and previous figures for units and sales.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a key missing from the payload decodes without error, and the
 * six numeric fields are read through DecimalSerializer instead of a built-in serializer.
 */
@Serializable
data class PeriodoVentaResponse(
    val rango: String? = null,
    val desde: String? = null,
    val hasta: String? = null,
    @Serializable(with = DecimalSerializer::class) val unidades: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val unidadesAnterior: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val ventasQAnterior: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val deltaUnidadesPct: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val deltaVentasPct: Decimal? = null,
)
