/*
 * Holds a financial position payload decoded with kotlinx.serialization: money amounts for assets,
 * liabilities and the net position, plus counts of documents. Amounts go through DecimalSerializer
 * and are null when the key is absent, while counts default to zero.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an empty JSON object still decodes. Totals and the net position
 * are taken as sent, not computed from their parts.
 */
@Serializable
data class PosicionFinancieraResponse(
    // Activo
    @Serializable(with = DecimalSerializer::class)
    val efectivoBancos: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val porCobrarClientes: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val prestamosPorCobrar: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalActivo: Decimal? = null,
    // Pasivo
    @Serializable(with = DecimalSerializer::class)
    val porPagarProveedores: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val prestamosPorPagar: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val totalPasivo: Decimal? = null,
    // Posición neta
    @Serializable(with = DecimalSerializer::class)
    val posicionNeta: Decimal? = null,
    // Conteos de documentos
    val clientesPorCobrar: Long = 0L,
    val comprasPorPagar: Long = 0L,
    val prestamosCobrarConteo: Long = 0L,
    val prestamosPagarConteo: Long = 0L
)
