/*
 * Holds one product presentation decoded with kotlinx.serialization: its conversion factor, unit
 * of measure, flags and barcodes.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so fields missing from the JSON decode as 0, null or false instead
 * of failing. factorConversion is read through DecimalSerializer rather than as a plain number.
 */
@Serializable
data class CapturaPresentacionResponse(
    val presentacionId: Long = 0,
    val nombrePresentacion: String? = null,

    // Factor de conversión de la presentación.
    @Serializable(with = DecimalSerializer::class) val factorConversion: Decimal? = null,
    val unidadMedidaId: Long? = null,
    val unidadNombre: String? = null,
    val unidadAbreviatura: String? = null,
    val tipoPresentacion: String? = null,

    // true si esta presentación es la "presentación base" del producto.
    val esBase: Boolean = false,

    val esPrincipal: Boolean? = null,
    val visibleEnInventario: Boolean? = null,
    val codigosBarras: List<String>? = null
)
