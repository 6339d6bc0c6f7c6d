/*
 * Holds one record decoded by kotlinx.serialization; absent fields take their defaults, so only id
 * must be present, and saldoActual is read through DecimalSerializer.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * saldoActual and esOperativa stay null when absent, while the other flags default to false, so
 * code reading them can tell a missing value from an explicit false.
 */
@Serializable
data class FuenteDineroComboResponse(
    val id: Long,
    val codigo: String = "",
    val nombre: String = "",
    val tipoFuente: String = "",
    @Serializable(with = DecimalSerializer::class) val saldoActual: Decimal? = null,
    val permiteIngresos: Boolean = false,
    val permiteEgresos: Boolean = false,
    val esOperativa: Boolean? = null,
    val activa: Boolean = false,
    val tieneCajaFisicaAsociada: Boolean = false,
    val codigoCajaFisica: String? = null,
    val nombreCajaFisica: String? = null
)
