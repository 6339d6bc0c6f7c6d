package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/** Datos de la nota de ajuste que se adjunta a una compra. */
@Serializable
data class AdjuntarNotaAjusteRequest(
    val notaSerie: String? = null,
    val notaNumero: String,
    val notaFecha: String,
    @Serializable(with = DecimalSerializer::class)
    val notaMonto: Decimal? = null
)
