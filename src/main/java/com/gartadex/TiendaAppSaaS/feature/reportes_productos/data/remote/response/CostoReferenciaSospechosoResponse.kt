/*
 * Kotlinx-serialization response model for a suspicious reference-cost report, holding a period,
 * product counts, two profit totals and item rows; every field defaults to null, so absent JSON
 * keys decode without error.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Both profit totals are read and written through DecimalSerializer into Decimal values.
 */
@Serializable
data class CostoReferenciaSospechosoResponse(
    val periodo: PeriodoResponse? = null,

    val totalProductos: Int? = null,

    @Serializable(with = DecimalSerializer::class)
    val utilidadInfladaQ: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val utilidadSubestimadaQ: Decimal? = null,

    val arrastrados: Int? = null,

    val valuacionLejanaProductos: Int? = null,
    val soloRegaliaProductos: Int? = null,

    val items: List<CostoReferenciaSospechosoItemResponse>? = null
)
