/*
 * Holds one record decoded with kotlinx.serialization, in which only id must be present; codigo,
 * nombre and tipoFuente fall back to empty strings, and every other field falls back to null when
 * its key is absent.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * saldoActual and porcentajeComision are read through DecimalSerializer, while both dates stay raw
 * strings that nothing here parses.
 */
@Serializable
data class FuenteDineroResponse(
    val id: Long,
    val codigo: String = "",
    val nombre: String = "",
    val tipoFuente: String = "",
    @Serializable(with = DecimalSerializer::class) val saldoActual: Decimal? = null,
    val permiteIngresos: Boolean? = null,
    val permiteEgresos: Boolean? = null,
    val requiereConciliacion: Boolean? = null,
    @Serializable(with = DecimalSerializer::class) val porcentajeComision: Decimal? = null,
    val esOperativa: Boolean? = null,
    val activa: Boolean? = null,
    val descripcion: String? = null,
    val nombreCuentaContable: String? = null,
    val creadoPorNombre: String? = null,
    val actualizadoPorNombre: String? = null,
    val fechaCreacion: String? = null,
    val fechaActualizacion: String? = null,
)
