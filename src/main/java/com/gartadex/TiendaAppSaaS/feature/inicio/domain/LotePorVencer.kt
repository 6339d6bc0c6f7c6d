/*
 * Holds one product lot with its available quantity as a Decimal; the warehouse name, lot number,
 * kotlinx LocalDate expiry and days to expiry may each be null.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDate

data class LotePorVencer(
    val productoId: Long,
    val productoNombre: String,
    val bodegaNombre: String?,
    val numeroLote: String?,
    val fechaVencimiento: LocalDate?,
    val cantidadDisponible: Decimal,
    val diasParaVencer: Long?,
)
